// Stand-in for the Nokia UI API class com.nokia.mid.ui.FullCanvas, which no registry serves.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Unlike the Nokia class, this stub defines no KEY_SOFTKEY constants and does not reject
 * addCommand.
 */
public abstract class FullCanvas extends Canvas {

    protected FullCanvas() {
        // The whole screen is the canvas, so the soft keys reach keyPressed as -6 and -7.
        setFullScreenMode(true);
    }
}
