/*
 * Runs one visit to the training hall as a keyed dialogue. The constructor loads the background
 * images, fills the line and expression tables and picks a starting state from canvas flags. The
 * canvas then calls paint, which draws whatever the state selects, and handleKey, which moves the
 * state on. Most dialogue sequences step by plain increment until paint meets a number with no
 * case, which drops back to the option menu at state 1. Some transitions, such as advancing the
 * day or leaving, happen inside paint rather than handleKey, so the scene relies on being painted
 * between key presses.
 */
package app.ending;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import sample.GameCanvas;
import sample.MIDlet_Main;

/**
 * Dialogue scene driven by an integer state. paint renders the current state and handleKey
 * advances it. Before week 13 it offers training, gifts or leaving; in week 13 it
 * plays a confession that leads to the ending screen.
 */
public class DialogScene {
    GameCanvas canvas = null;
    Image wuguanPic = null;
    Image eyesPic = null;
    /**
     * Position in the script, grouped by number: -13 to -10 first meeting, 0 greeting, 1 main
     * menu, 110 to 142 training, 200 to 232 gifts, 300 to 304 the sword, 400 to 407 the bracelet,
     * 500 to 525 the confession.
     */
    int state = 0;
    /**
     * Highlighted row of whichever option list is on screen; reset to 0 after each confirmation so
     * the next list opens at its top row.
     */
    int choice = 0;
    /**
     * Parallel to lines: expressions[i] is the face code passed with lines[i] to drawDialogText.
     */
    int[] expressions = null;
    String[] lines = null;
    /**
     * Row order matters: handleKey treats choice 0 as training, 1 as gifts and 2 as leaving.
     */
    String[] options = {
        "训练武艺", "赠送礼物", "离　开"
    };
    /**
     * Set only when the affection check at state 501 passes, and handed to EndingScreen by
     * leaveScene.
     */
    boolean ending = false;

    public DialogScene(GameCanvas canvas) {
        this.canvas = canvas;

        // The canvas frame counters restart at zero so the background and character animations
        // begin fresh for this visit.
        this.canvas.bgFrame = 0;
        this.canvas.charFrame = 0;
        try {
            wuguanPic = Image.createImage("/pics/wuguan.png");
            eyesPic = Image.createImage("/pics/mmeyes0.png");
        } catch (Exception e) {
            // A failed load leaves that image field null and the constructor carries on with the
            // dialogue setup.
            e.printStackTrace();
        }

        // Size 17 covers the highest index used, 16 in the bracelet scene. Index 5 is set only in
        // the week-13 branch.
        expressions = new int[17];
        lines = new String[17];

        // 表情：0 普通，6 高兴
        expressions[0] = 0;
        lines[0] = "年轻的剑士们一起挥洒着汗水…这就是青春啊！";
        expressions[1] = 0;
        lines[1] = "今天的状态不太好呢……";
        expressions[2] = 0;
        lines[2] = "出了一身汗。真痛快！";
        expressions[3] = 0;
        lines[3] = "这样进攻会更有效率……今天学到了不少。";
        expressions[4] = 6;
        lines[4] = "呵呵，谢了！我很高兴。";
        expressions[6] = 6;
        lines[6] = "因为是你……我就收下吧。谢了。";
        expressions[7] = 0;
        lines[7] = "忘记带礼物了！";
        // Slot 8 is filled at training time with the points message shown at state 140; in week 13
        // it holds a confession line instead.
        lines[8] = "";

        // Week 13 replaces the menu dialogue with the confession sequence starting at 500.
        // Indices 9 to 13 then hold the insufficient-affection lines.
        if (this.canvas.endingReached) {
            expressions[0] = 6;
            lines[0] = "咦？你怎么过来了？什么，有话对我说？";
            expressions[1] = 6;
            lines[1] = "你说你……喜欢我？";
            expressions[2] = 6;
            lines[2] = "真的吗？我好高兴……我还以为，";
            expressions[3] = 6;
            lines[3] = "像我这样的只会耍剑的女孩子，你一定不会喜欢的。";
            expressions[4] = 6;
            lines[4] = "谢谢你，其实，我从很早以前起，就喜欢上你了呢。";
            expressions[5] = 6;
            lines[5] = "只是，我实在不知道怎么开口才好。";
            expressions[6] = 6;
            lines[6] = "我果然是个笨丫头呢。";
            expressions[7] = 6;
            lines[7] = "我们一起去前线战斗吧！有你在我身边，";
            expressions[8] = 6;
            lines[8] = "我就什么也不怕了！";
            expressions[9] = 6;
            lines[9] = "真的吗？在出征前听到这样的消息……谢谢你。";
            expressions[10] = 6;
            lines[10] = "可是，现在没空谈这个吧！";
            expressions[11] = 6;
            lines[11] = "魔族的入侵已经开始了！";
            expressions[12] = 6;
            lines[12] = "我必须去前线和勇敢的士兵们一起作战。";
            expressions[13] = 6;
            lines[13] = "你也会去对吧？我们战场上见吧。祝好运！";
            state = 500;
        } else {
            // Only one special scene plays per visit: first meeting, sword gift and bracelet gift
            // are checked in that order, and each returns after setting its start state, so a
            // later flag waits for a later visit. Each clears its own flag so it does not repeat.
            if (this.canvas.gameData.firstMeeting[0]) {
                expressions[9] = 0;
                lines[9] = "平常我在这里锻炼武艺。那边的女生是亚妮，";
                expressions[10] = 0;
                lines[10] = "她的剑术相当厉害呢。";
                expressions[11] = 6;
                lines[11] = "有几天没看到你了呢。不会是去偷懒了吧？";
                expressions[12] = 0;
                lines[12] = "别，别胡说！";

                this.canvas.gameData.firstMeeting[0] = false;
                state = -13;
                return;
            }

            if (this.canvas.gameData.eventFlags[1]) {
                expressions[9] = 0;
                lines[9] = "亚妮很喜欢武具。把骑士剑送给她！";
                expressions[10] = 0;
                lines[10] = "亚妮，这是我帮人决斗获得的谢礼。我想把它送给你。";
                expressions[11] = 6;
                lines[11] = "这个是……！铸剑大师隆菲尔德的作品！";
                expressions[12] = 6;
                lines[12] = "价值数千金币的高级武具！你真的要送给我？谢谢了！";
                expressions[13] = 0;
                lines[13] = "（原来这么贵？不过看到亚妮的笑容，也算值了！）";

                this.canvas.gameData.eventFlags[1] = false;
                // Affection is granted here at setup, not when the lines are read.
                this.canvas.gameData.affection[0] += 5;
                state = 300;
                return;
            }

            if (this.canvas.gameData.eventFlags[3]) {
                expressions[9] = 6;
                lines[9] = "可恶！平静不下来……";
                expressions[10] = 0;
                lines[10] = "亚妮，怎么了？";
                expressions[11] = 6;
                lines[11] = "不知道为什么，心里很烦躁……拿着剑都会抖，不知道怎么了！";
                expressions[12] = 0;
                lines[12] = "（宁静手环应该有让人平静的效果，送给她吧！）";
                expressions[13] = 0;
                lines[13] = "亚妮，把手给我。";
                expressions[14] = 6;
                lines[14] = "哎？你套了什么上去？怎么回事？心里平静下来了。";
                expressions[15] = 0;
                lines[15] = "这是“宁静手环”，可以集中精神，你现在应该用的上。";
                expressions[16] = 6;
                lines[16] = "谢谢你……";

                this.canvas.gameData.eventFlags[3] = false;
                this.canvas.gameData.affection[0] += 10;
                state = 400;
                return;
            }
        }
    }

    public void paint(Graphics g) {
        try {
            // The background is redrawn on every paint before any state's text or menu is layered
            // over it.
            canvas.drawAnimatedBackground(g, wuguanPic, eyesPic);

            switch (state) {
                // 游戏内对话
                case 0:
                    drawLine(g, 0);
                    break;
                case 110:
                    drawLine(g, 1);
                    break;
                case 120:
                    drawLine(g, 2);
                    break;
                case 130:
                    drawLine(g, 3);
                    break;
                case 200:
                    drawLine(g, 7);
                    break;
                case 220:
                    drawLine(g, 4);
                    // The animated character appears only in the happy-reaction states 220, 303
                    // and 407.
                    canvas.drawAnimatedCharacter(g);
                    break;
                case 221:
                    // Reached by a key press from 220; paint moves on to 222 right after advancing
                    // the day, so the day passes once and the next paint falls to default and
                    // shows the menu.
                    canvas.advanceDay();
                    state++;
                    break;
                case 230:
                    drawLine(g, 6);
                    break;
                case 231:
                    canvas.advanceDay();
                    state++;
                    break;
                case 140:
                    // Shows the training message with no face, through drawDialog instead of
                    // drawLine.
                    canvas.drawDialog(g, lines[8]);
                    break;
                case 141:
                    canvas.advanceDay();
                    state++;
                    break;

                // 开始情景
                case -13:
                    drawLine(g, 9);
                    break;
                case -12:
                    drawLine(g, 10);
                    break;
                case -11:
                    drawLine(g, 11);
                    break;
                case -10:
                    drawLine(g, 12);
                    break;

                // 赠送骑士剑
                case 300:
                    drawLine(g, 9);
                    break;
                case 301:
                    drawLine(g, 10);
                    break;
                case 302:
                    drawLine(g, 11);
                    break;
                case 303:
                    drawLine(g, 12);
                    canvas.drawAnimatedCharacter(g);
                    break;
                case 304:
                    drawLine(g, 13);
                    break;
                case 1:
                    canvas.drawOptionListWithSide(g, choice, options);
                    break;
                case 210:
                    canvas.drawOptionListWithSide(g, choice, canvas.getAvailableNames());
                    break;

                // 赠送宁静手环
                case 400:
                    drawLine(g, 9);
                    break;
                case 401:
                    drawLine(g, 10);
                    break;
                case 402:
                    drawLine(g, 11);
                    break;
                case 403:
                    drawLine(g, 12);
                    break;
                case 404:
                    drawLine(g, 13);
                    break;
                case 405:
                    drawLine(g, 14);
                    break;
                case 406:
                    drawLine(g, 15);
                    break;
                case 407:
                    drawLine(g, 16);
                    canvas.drawAnimatedCharacter(g);
                    break;

                // 告白：好感度足够
                case 510:
                    drawLine(g, 2);
                    break;
                case 511:
                    drawLine(g, 3);
                    break;
                case 512:
                    drawLine(g, 4);
                    break;
                case 513:
                    drawLine(g, 5);
                    break;
                case 514:
                    drawLine(g, 6);
                    break;
                case 515:
                    drawLine(g, 7);
                    break;
                case 516:
                    drawLine(g, 8);
                    break;

                // 告白：好感度不足
                case 520:
                    drawLine(g, 9);
                    break;
                case 521:
                    drawLine(g, 10);
                    break;
                case 522:
                    drawLine(g, 11);
                    break;
                case 523:
                    drawLine(g, 12);
                    break;
                case 524:
                    drawLine(g, 13);
                    break;

                case 500:
                    drawLine(g, 0);
                    break;
                case 501:
                    drawLine(g, 1);
                    break;
                case 517:
                    // The exit is triggered by paint: the key press after the last confession line
                    // (516 or 524) moves to 517 or 525, and the next paint calls leaveScene.
                    leaveScene();
                    break;
                case 525:
                    leaveScene();
                    break;
                default:
                    // 对话结束，回到选项菜单
                    state = 1;
                    choice = 0;
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void handleKey(int keyCode) {
        switch (state) {
            case 1: {
                // wrapIndex computes the new highlight from the key over the menu's option count,
                // and the confirm check below reads the updated value.
                choice = canvas.wrapIndex(keyCode, choice, options.length);

                // -6、-5 确认，-7 返回
                if (keyCode == -6 || keyCode == -5) {
                    if (choice == 0) {
                        // 修行武艺
                        int gain = (canvas.randomPercent() % 3) + 1;
                        lines[8] = "武功上升了" + gain + "点";
                        canvas.gameData.skillPoints[0] += gain;
                        // 修行武艺对话
                        state = 100 + gain * 10; // 110:武艺上升了1 120:2 130:3
                    }
                    if (choice == 1) {
                        String[] names = canvas.getAvailableNames();
                        // A null list sends the player to the forgot-gift line at state 200 rather
                        // than the item list at 210.
                        if (names == null) {
                            state = 200;
                        } else {
                            state = 210;
                        }
                    }
                    // The three choice checks are separate ifs but test the same unchanged choice,
                    // so only one branch runs per confirmation.
                    if (choice == 2) {
                        leaveScene();
                    }
                    choice = 0;
                } else if (keyCode == -7) {
                    leaveScene();
                }
                break;
            }
            // Any key after the training line moves to the points message at 140.
            case 110:
            case 120:
            case 130:
                state = 140;
                break;
            case 210: {
                String[] currentNames = canvas.getAvailableNames();
                // choice is recomputed over the list's length before it is used to index
                // currentNames.
                choice = canvas.wrapIndex(keyCode, choice, canvas.getAvailableNames().length);
                if (keyCode == -6 || keyCode == -5) {
                    // Matching is by item name: items 0 and 3 go to the happy reply at 220 and add
                    // 3 or 6 affection, while items 1, 2, 4 and 5 go to the plain thanks at 230
                    // with no affection change. Each branch spends one of that item; a name
                    // matching none of them leaves the state at 210.
                    if (currentNames[choice].equals(MIDlet_Main.itemNames[0])) {
                        state = 220;
                        canvas.gameData.itemCounts[0] --;
                        canvas.gameData.affection[0] += 3;
                    } else if (currentNames[choice].equals(MIDlet_Main.itemNames[3])) {
                        state = 220;
                        canvas.gameData.itemCounts[3] --;
                        canvas.gameData.affection[0] += 6;
                    } else if (currentNames[choice].equals(MIDlet_Main.itemNames[1])) {
                        state = 230;
                        canvas.gameData.itemCounts[1] --;
                    } else if (currentNames[choice].equals(MIDlet_Main.itemNames[2])) {
                        state = 230;
                        canvas.gameData.itemCounts[2] --;
                    } else if (currentNames[choice].equals(MIDlet_Main.itemNames[4])) {
                        state = 230;
                        canvas.gameData.itemCounts[4] --;
                    } else if (currentNames[choice].equals(MIDlet_Main.itemNames[5])) {
                        state = 230;
                        canvas.gameData.itemCounts[5] --;
                    }
                    // Resets the character animation so the happy reaction at 220 begins on its
                    // first frame.
                    canvas.charFrame = 0;
                    choice = 0;
                } else if (keyCode == -7) {
                    choice = 0;
                    // 331 has no paint case, so the next paint falls to default and returns to the
                    // main menu.
                    state = 331;
                }
                break;
            }
            case 501:
                if (canvas.gameData.affection[0] >= 90) {
                    ending = true;
                    state = 510;
                } else {
                    state = 520;
                }
                break;
            default:
                // Advances linear sequences one step per key, including 0 to the menu at 1 and 140
                // to 141.
                state++;
                break;
        }
    }

    void drawLine(Graphics g, int index) {
        // Passes the expression and text stored at the same index; expression slots never assigned
        // are 0 from array creation.
        canvas.drawDialogText(g, expressions[index], lines[index]);
    }

    /**
     * endingReached picks the ending screen (scene 99) over scene 60. Afterwards the arrays
     * and images this class reads are null, so the object cannot be painted or keyed again.
     */
    void leaveScene() {
        if (canvas.endingReached) {
            canvas.resultScene = null;
            // The ending screen receives the affection result decided at state 501 through the
            // ending flag.
            canvas.resultScene = new EndingScreen(canvas, 0, ending);
            canvas.setScene(99);
        } else {
            canvas.setScene(canvas.stateTown);
        }

        // Dropping the images and tables, clearing canvas.trainingScene and requesting garbage
        // collection lets the collector reclaim this scene's data once nothing else refers to it.
        wuguanPic = null;
        eyesPic = null;
        expressions = null;
        lines = null;
        options = null;
        canvas.trainingScene = null;
        Runtime runtime =  Runtime.getRuntime();
        runtime.gc();
    }
}
