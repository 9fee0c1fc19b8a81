/*
 * Runs the two jobs that change the session itself. job03Load saves a game, clears gameStarted and
 * loadFailed as a newly started session has them, and loads the save from the main menu. job06Quit
 * leaves the MIDlet, so name order runs it last.
 */
package sample;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static sample.Host.*;

import javax.microedition.midlet.MIDlet;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import app.ending.GameState;

/** The jobs that need a session of their own: loading a save, and quitting. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SessionTest {

    @Test
    public void job03Load() throws Exception {
        menu();
        assertTrue(press(SELECT).contains("加载中"));
        paintUntil(() -> canvas.state == canvas.stateBriefing);
        assertTrue(paint().contains("大家都为了大决战在做准备。我也不能落后！"));

        onPhone(() -> {
            GameState saved = canvas.gameData;
            // Day 10 is the fourth day of week 2, which the status screen shows after loading.
            saved.dayCount = 10;
            saved.money = 777;
            saved.skillPoints[1] = 40;
            saved.job = 7;
            saved.itemCounts[7] = 2;
            canvas.saveGame();
            // The next session: no game started yet, and no load failed.
            canvas.gameStarted = false;
            canvas.loadFailed = false;
            // Cursor 1 is the entry that loads the save and goes straight to home.
            canvas.menuCursor = 1;
            canvas.setScene(canvas.stateMainMenu);
        });
        press(SELECT);
        assertEquals(canvas.stateHome, canvas.state);
        String status = press(SELECT, DOWN, DOWN, DOWN, SELECT);
        assertTrue(status.contains("金钱: 777") && status.contains("魔法: 40") && status.contains("称号: 魔法师"));
        assertTrue(status.contains("第2周") && status.contains("星期四"));
        assertEquals(2, canvas.gameData.itemCounts[7]);
    }

    @Test
    public void job06Quit() throws Exception {
        menu();
        MIDlet game = MIDlet_Main.instance;
        press(DOWN, DOWN, DOWN);
        onPhone(() -> canvas.keyPressed(SELECT));
        // Quitting clears MIDlet_Main.instance at once; the host then moves its current MIDlet
        // away from the game.
        assertNull(MIDlet_Main.instance);
        await(() -> MIDletBridge.getCurrentMIDlet() != game);
        assertNotSame(game, MIDletBridge.getCurrentMIDlet());
    }
}
