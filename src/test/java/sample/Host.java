package sample;

import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

/** Starts the game once per JVM in MicroEmulator's headless host, then presses keys and paints frames as the phone would. */
final class Host {
    static final int UP = -1, DOWN = -2, SELECT = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    static GameCanvas canvas;
    private static Graphics screen;

    static GameCanvas start() throws InterruptedException {
        if (canvas == null) {
            Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "sample.MIDlet_Main"});
            while (MIDlet_Main.canvas == null) {
                Thread.sleep(10);
            }
            canvas = MIDlet_Main.canvas;
            screen = Image.createImage(canvas.getWidth(), canvas.getHeight()).getGraphics();
        }
        return canvas;
    }

    /** Waits up to 20 s for the game's own thread. */
    static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the game did not get there");
            }
            Thread.sleep(10);
        }
    }

    static void paint() {
        canvas.paint(screen);
    }

    /** Each key is followed by a frame, as on the phone. */
    static void press(int... keys) {
        for (int key : keys) {
            canvas.keyPressed(key);
            paint();
        }
    }
}
