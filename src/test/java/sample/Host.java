/*
 * Drives one running copy of the game for the tests. Its canvas and an offscreen image sit in
 * static fields shared by every test class in the JVM, so each test starts from whatever screen
 * the last one left. onPhone is the only way into the game's event thread: paint rests on it, the
 * key and reading loops rest on paint, and menu and home return to known screens. start, directly
 * or through menu or home, must run before any paint or press, because canvas and image stay null
 * until it does.
 */
package sample;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

import app.ending.GameState;

/**
 * Starts the game once per JVM in MicroEmulator's headless host, then presses keys and paints
 * frames as the phone would. The host paints too, on the game's repaint requests, so keys and frames
 * run on its event thread between its own frames. A frame is painted into an offscreen image, and
 * the text drawn on it is what the player reads.
 */
final class Host {
    static final int UP = -1, DOWN = -2, SELECT = -5, RIGHT_SOFT = -7;
    static final int TOWN = 60, OUT_OF_TOWN = 54, ENDING = 99;

    /**
     * Null until start finishes; home reads that as no game played yet in this JVM.
     */
    static GameCanvas canvas;
    private static Image image;

    static GameCanvas start() throws InterruptedException {
        if (canvas == null) {
            // The await below reads MIDlet_Main's static field through the test's own class, which
            // needs the MIDlet loaded by that same loader, as the appclassloader argument asks.
            Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "sample.MIDlet_Main"});
            await(() -> MIDlet_Main.canvas != null);
            canvas = MIDlet_Main.canvas;
            image = Image.createImage(canvas.getWidth(), canvas.getHeight());
        }
        return canvas;
    }

    /** Waits up to 20 s for the game. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // The deadline is checked between 10 ms sleeps; running out throws AssertionError, which
        // JUnit reports as a failure.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the game did not get there");
            }
            Thread.sleep(10);
        }
    }

    /** Runs the action on the host's event thread and waits for it. */
    static void onPhone(Runnable action) {
        // A one-element array because a lambda may only capture effectively final locals; it
        // carries the event thread's throwable back to the caller.
        Throwable[] failure = {null};
        CountDownLatch done = new CountDownLatch(1);
        // callSerially queues the action behind the host's own paints and key events, so the
        // game's fields are not touched from two threads at once.
        MIDlet_Main.display.callSerially(() -> {
            try {
                action.run();
            } catch (Throwable t) {
                // Every throwable is caught so the latch always counts down and an assertion
                // failing inside the action reaches the test thread.
                failure[0] = t;
            } finally {
                done.countDown();
            }
        });
        try {
            if (!done.await(20, TimeUnit.SECONDS)) {
                throw new AssertionError("the phone did not answer");
            }
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        // Runnable.run declares no checked exceptions, so anything that is not an Error is cast to
        // RuntimeException and rethrown with its own type.
        if (failure[0] instanceof Error) {
            throw (Error) failure[0];
        } else if (failure[0] != null) {
            throw (RuntimeException) failure[0];
        }
    }

    /** Paints one frame and returns the text on it. */
    static String paint() {
        Screen screen = new Screen(image.getGraphics());
        onPhone(() -> canvas.paint(screen));
        return screen.text.toString();
    }

    /** Paints frames until done; returns the text of the last one. */
    static String paintUntil(BooleanSupplier done) {
        String text = "";
        // done is checked before each frame, so if it already holds nothing is painted and the
        // empty string comes back; 2000 frames is the cap.
        for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
            text = paint();
        }
        if (!done.getAsBoolean()) {
            throw new AssertionError("the game did not get there");
        }
        return text;
    }

    /**
     * Each key is followed by three frames, as the phone repaints between keys; returns the text of
     * the last one.
     */
    static String press(int... keys) {
        String text = "";
        for (int key : keys) {
            onPhone(() -> canvas.keyPressed(key));
            for (int frame = 0; frame < 3; frame++) {
                text = paint();
            }
        }
        return text;
    }

    /** The main menu on 读取进度: from the cover the first time, from home after that. */
    static void menu() throws InterruptedException {
        start();
        // Three ways in: the main menu already up, the cover (state 0 with music 3, as job01Start
        // reaches it), or a game in progress; && binds tighter than ||.
        await(() -> canvas.state == canvas.stateMainMenu || canvas.state == 0 && canvas.currentMusicId == 3
                || canvas.gameData != null);
        // On the cover SELECT opens the main menu; in a game, home resets it and RIGHT_SOFT goes
        // back to the main menu. Otherwise nothing is pressed.
        if (canvas.state == 0) {
            press(SELECT);
        } else if (canvas.gameData != null) {
            home();
            press(RIGHT_SOFT);
        }
    }

    /**
     * The home menu of a fresh game in week 1. The first time, a new game is played from the main
     * menu through the briefing and the week's transition.
     */
    static void home() throws InterruptedException {
        if (canvas == null || canvas.gameData == null) {
            menu();
            press(UP, SELECT);
            paintUntil(() -> canvas.state == canvas.stateBriefing);
            press(SELECT, SELECT, SELECT);
            paintUntil(() -> canvas.state == canvas.stateHome && !canvas.paused);
        }
        // On the event thread so no frame sees half-replaced state; canvas and MIDlet get the same
        // new GameState, and setScene puts the game at home from any screen.
        onPhone(() -> {
            canvas.resetScene();
            canvas.gameData = MIDlet_Main.instance.gameData = new GameState();
            canvas.maxWeek = 1;
            canvas.endingReached = false;
            canvas.messageText = null;
            canvas.setScene(canvas.stateHome);
        });
        press(SELECT);
    }

    /** Opens a place from the town menu; returns the text of its first frame. */
    static String visit(int place) throws InterruptedException {
        // From home one SELECT opens the town; place counts DOWN presses from the top entry, e.g.
        // visit(4) presses DOWN four times.
        if (canvas.state != TOWN) {
            press(SELECT);
        }
        for (int i = 0; i < place; i++) {
            press(DOWN);
        }
        return press(SELECT);
    }

    /** Presses select until the state is reached, as a player reads on; returns the last frame. */
    static String readUntil(BooleanSupplier done) {
        String text = paint();
        for (int i = 0; i < 40 && !done.getAsBoolean(); i++) {
            text = press(SELECT);
        }
        if (!done.getAsBoolean()) {
            throw new AssertionError("the game did not get there");
        }
        return text;
    }

    /** Presses select until a frame shows the text; returns that frame. */
    static String readTo(String shown) {
        String text = paint();
        for (int i = 0; i < 40 && !text.contains(shown); i++) {
            text = press(SELECT);
        }
        if (!text.contains(shown)) {
            throw new AssertionError("never shown: " + shown);
        }
        return text;
    }

    /** The phone's screen for one frame: draws on the image and keeps the text drawn. */
    private static final class Screen extends Graphics {
        private final Graphics g;
        /**
         * Strings are appended in draw order with no separator, so neighbours run together, as in
         * the casino rule's check that a frame starts with 2500.
         */
        final StringBuilder text = new StringBuilder();

        Screen(Graphics g) {
            this.g = g;
        }

        public void drawString(String s, int x, int y, int anchor) {
            g.drawString(s, x, y, anchor);
            text.append(s);
        }

        public void drawImage(Image img, int x, int y, int anchor) {
            g.drawImage(img, x, y, anchor);
        }

        public void drawLine(int x1, int y1, int x2, int y2) {
            g.drawLine(x1, y1, x2, y2);
        }

        public void drawRect(int x, int y, int w, int h) {
            g.drawRect(x, y, w, h);
        }

        public void fillRect(int x, int y, int w, int h) {
            g.fillRect(x, y, w, h);
        }

        public void setClip(int x, int y, int w, int h) {
            g.setClip(x, y, w, h);
        }

        public void setColor(int rgb) {
            g.setColor(rgb);
        }

        public void setColor(int r, int gr, int b) {
            g.setColor(r, gr, b);
        }

        public void setFont(Font font) {
            g.setFont(font);
        }
    }
}
