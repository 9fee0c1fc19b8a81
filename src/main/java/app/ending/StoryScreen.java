/*
 * Runs one workshop visit as a key-driven state machine. The constructor fills two parallel
 * dialogue arrays and picks one starting state: a farewell, the first visit, one of two item
 * events, or the greeting. draw renders whatever the current state maps to, and handleKey advances
 * the state. Most states step by one on any key, and any state draw does not recognise falls to
 * its default branch, which reopens the menu. Day-ending states call advanceDay from draw and bump
 * the state in the same call, and cleanup leaves the scene and drops its references.
 */
package app.ending;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import sample.GameCanvas;
import sample.MIDlet_Main;

// Workshop visit scene:
// -15..-10: first visit
// 0: greeting
// 1: menu (0:train skill, 1:give gift, 2:leave)
// 110-141: training result (141: next day)
// 200-221: give a gift (221: next day)
// 230-231: gift gets taken apart (231: next day)
// 300-304: grinding bowl event
// 400-410: star tear event
// 500-511: farewell with high affection, then ending
// 520-526: farewell with low affection, then ending

public class StoryScreen {

    GameCanvas engine = null;
    Image bgImage = null;
    Image charLayer1 = null;
    /**
     * Current step; the comment above the class lists the ranges. Values with no draw case, such
     * as -9, 142, 201 or 331, fall to draw's default and return to the menu.
     */
    int state = 0;
    /**
     * Cursor shared by the main menu and the gift list; every confirm resets it to 0, so the next
     * list opens at its first entry.
     */
    int menuIndex = 0;
    /**
     * Speaker ids run parallel to dialogueLines, index for index. Slots 0-8 hold the regular and
     * farewell lines, and the intro events use 9 onward; the high-affection farewell also fills 9
     * and 10.
     */
    int[] dialogueSpeakers = null;
    String[] dialogueLines = null;
    String[] mainMenuItems = {
        "锻炼技术", "赠送礼物", "离　开"
    };
    /**
     * Set true only on the high-affection farewell, and passed to EndingScreen by cleanup.
     */
    boolean endingFlag = false;

    public StoryScreen(GameCanvas game) {
        engine = game;
        engine.bgFrame = 0;
        engine.charFrame = 0;
        // A failed load is only printed, which leaves that image field null when draw passes it to
        // drawAnimatedBackground.
        try {
            bgImage = Image.createImage("/pics/college.png");
            charLayer1 = Image.createImage("/pics/mmeyes2.png");
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
        // Twenty slots fit the longest sequence, the star tear event, which uses indices 9 through
        // 19.
        dialogueSpeakers = new int[20];
        dialogueLines = new String[20];

        dialogueSpeakers[0] = 0;
        dialogueLines[0] = "我认为，这里有最优秀的技工温蒂和最优秀的打工小弟……我！";
        dialogueSpeakers[1] = 0;
        dialogueLines[1] = "龙舌草加紫月草，之后再加上月之露……不好，放错了！";
        dialogueSpeakers[2] = 0;
        dialogueLines[2] = "一般般，不好也不坏……";
        dialogueSpeakers[3] = 0;
        dialogueLines[3] = "今天学到了不少东西，以后应该用的上。";
        dialogueSpeakers[4] = 8;
        dialogueLines[4] = "谢谢！我会珍惜它的。";
        // Index 5 is left unset here; no regular state draws it, and only the two farewell
        // branches fill it.
        dialogueSpeakers[6] = 8;
        dialogueLines[6] = "这个东西？我想把它分解掉，你不在意吧？";
        dialogueSpeakers[7] = 0;
        dialogueLines[7] = "忘记带礼物了！";
        // Placeholder for the training result; handleKey overwrites it with the point gain before
        // state 140 shows it.
        dialogueLines[8] = "";

        // Checked first, so in week 13 the farewell replaces every intro event. Any
        // event flags still set are left untouched.
        if (engine.endingReached) {
            // An affection of 90 or more takes this farewell; at 89 the code falls through to the
            // low-affection farewell at state 520.
            if (engine.gameData.affection[2] >= 90) {
                dialogueSpeakers[0] = 8;
                dialogueLines[0] = "啊！我正在找你。我有话，一定要对你说！";
                dialogueSpeakers[1] = 8;
                dialogueLines[1] = "你要上前线了，对吗？";
                dialogueSpeakers[2] = 8;
                dialogueLines[2] = "你……一定要活着回来！我等你！";
                dialogueSpeakers[3] = 8;
                dialogueLines[3] = "不管要多久，我都会在这里，等你回来！";
                dialogueSpeakers[4] = 8;
                dialogueLines[4] = "因为……我喜欢你！";
                dialogueSpeakers[5] = 8;
                dialogueLines[5] = "嗯？什么？你说你正要对我说，你喜欢我？";
                dialogueSpeakers[6] = 8;
                dialogueLines[6] = "太好了……现在的我，是最幸福的人了！";
                dialogueSpeakers[7] = 8;
                dialogueLines[7] = "我不是战士，不能陪在你去战场……";
                dialogueSpeakers[8] = 8;
                dialogueLines[8] = "可我会在这里天天为你祈祷，你一定要平安！";
                dialogueSpeakers[9] = 8;
                dialogueLines[9] = "然后，回来，我们一起……";
                dialogueSpeakers[10] = 8;
                dialogueLines[10] = "祝你好运！战场上……要小心。";
                endingFlag = true;
                state = 500;
                return;
            }
            dialogueSpeakers[0] = 8;
            dialogueLines[0] = "怎么了？有话对我说吗？";
            dialogueSpeakers[1] = 8;
            dialogueLines[1] = "哎？你喜欢我？";
            dialogueSpeakers[2] = 8;
            dialogueLines[2] = "这个……我很高兴你喜欢我，不过我觉得，";
            dialogueSpeakers[3] = 8;
            dialogueLines[3] = "是你的话，一定能找到更好的！";
            dialogueSpeakers[4] = 8;
            dialogueLines[4] = "你就要上前线去作战了吧？加油哦。";
            dialogueSpeakers[5] = 8;
            dialogueLines[5] = "要小心，平安回来哦。";
            state = 520;
            return;
        }
        // Each branch returns, so at most one intro runs per visit. A first visit postpones any
        // pending event flag, and the grinding bowl event (flag 11) is shown before the star tear
        // event (flag 13).
        if (engine.gameData.firstMeeting[2]) {
            dialogueSpeakers[9] = 0;
            dialogueLines[9] = "这里是精工作坊，温蒂在这里工作。";
            dialogueSpeakers[10] = 8;
            dialogueLines[10] = "你好啊。";
            dialogueSpeakers[11] = 0;
            dialogueLines[11] = "啊，是温蒂！最近还好吗？";
            dialogueSpeakers[12] = 8;
            dialogueLines[12] = "最近因为魔王复活的预言，大家都没什么活力呢。";
            dialogueSpeakers[13] = 0;
            dialogueLines[13] = "真有点担心。";
            dialogueSpeakers[14] = 0;
            dialogueLines[14] = "温蒂还是和以前一样，总是为别人着想。";
            // Cleared at once, so this intro only plays on the first visit.
            engine.gameData.firstMeeting[2] = false;
            state = -15;
            return;
        }
        if (engine.gameData.eventFlags[11]) {
            dialogueSpeakers[9] = 0;
            dialogueLines[9] = "温蒂，怎么在发愁？";
            dialogueSpeakers[10] = 8;
            dialogueLines[10] = "作坊里的研磨钵坏了，不能干活了……";
            dialogueSpeakers[11] = 0;
            dialogueLines[11] = "（要把研磨钵给她吗？）";
            dialogueSpeakers[12] = 0;
            dialogueLines[12] = "我这里有一个研磨钵，反正我也用不着，就给你吧。";
            dialogueSpeakers[13] = 8;
            dialogueLines[13] = "真，真的？那太好了！你真是个好人！";
            // The flag is cleared and affection raised while the scene is being built, before any
            // line is shown.
            engine.gameData.eventFlags[11] = false;
            engine.gameData.affection[2] += 5;
            state = 300;
            return;
        }
        if (engine.gameData.eventFlags[13]) {
            dialogueSpeakers[9] = 8;
            dialogueLines[9] = "啊，你拿着的那个……？";
            dialogueSpeakers[10] = 0;
            dialogueLines[10] = "温蒂，怎么了？";
            dialogueSpeakers[11] = 8;
            dialogueLines[11] = "那是星之泪吗？小颗粒的陨石碎片，蕴藏有不可思议的力量……";
            dialogueSpeakers[12] = 0;
            dialogueLines[12] = "温蒂好厉害啊，一眼就看出来了。";
            dialogueSpeakers[13] = 8;
            dialogueLines[13] = "不是我厉害，是因为最近的工作正好需要星之泪来做为强化材料。";
            dialogueSpeakers[14] = 8;
            dialogueLines[14] = "我在市场上找了好久，一直没找到……";
            dialogueSpeakers[15] = 0;
            dialogueLines[15] = "（要把星之泪送给她吗？）";
            dialogueSpeakers[16] = 0;
            dialogueLines[16] = "温蒂需要星之泪吗？那早和我说嘛。给，拿上！";
            dialogueSpeakers[17] = 8;
            dialogueLines[17] = "这，这怎么可以……";
            dialogueSpeakers[18] = 0;
            dialogueLines[18] = "能帮温蒂的忙，我也很高兴啊。";
            dialogueSpeakers[19] = 8;
            dialogueLines[19] = "那，那我真的就不客气了？谢谢你……";
            engine.gameData.eventFlags[13] = false;
            // The star tear gives +10, twice the grinding bowl bonus.
            engine.gameData.affection[2] += 10;
            state = 400;
            return;
        }
    }

    public void draw(Graphics g) {
        try {
            engine.drawAnimatedBackground(
                    g, bgImage, charLayer1
            );
            // Each dialogue state draws a single line, and handleKey's default case steps to the
            // next state. After a sequence's last line, the next value lands in default and
            // reopens the menu.
            switch (state) {
                case -15:
                    drawLine(g, 9);
                    break;
                case -14:
                    drawLine(g, 10);
                    break;
                case -13:
                    drawLine(g, 11);
                    break;
                case -12:
                    drawLine(g, 12);
                    break;
                case -11:
                    drawLine(g, 13);
                    break;
                case -10:
                    drawLine(g, 14);
                    break;
                case 0:
                    drawLine(g, 0);
                    break;
                case 1:
                    engine.drawOptionListWithSide(
                            g, menuIndex, mainMenuItems
                    );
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
                case 140:
                    // drawDialog is called without a speaker id, because this line is the
                    // generated point-gain text.
                    engine.drawDialog(g, dialogueLines[8]);
                    break;
                case 141:
                    // advanceDay runs inside draw, and the state is bumped in the same call. The
                    // next frame therefore hits default, and the day advances once per training.
                    engine.advanceDay();
                    state++;
                    break;
                case 200:
                    drawLine(g, 7);
                    break;
                case 210:
                    // handleKey enters state 210 only when getAvailableNames returned a non-null
                    // array.
                    engine.drawOptionListWithSide(
                            g, menuIndex, engine.getAvailableNames()
                    );
                    break;
                case 220:
                    drawLine(g, 4);
                    // The character is drawn over the thank-you line that follows a kept gift.
                    engine.drawAnimatedCharacter(g);
                    break;
                case 221:
                    engine.advanceDay();
                    state++;
                    break;
                case 230:
                    drawLine(g, 6);
                    break;
                case 231:
                    engine.advanceDay();
                    state++;
                    break;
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
                    break;
                case 304:
                    drawLine(g, 13);
                    engine.drawAnimatedCharacter(g);
                    break;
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
                    break;
                case 408:
                    drawLine(g, 17);
                    break;
                case 409:
                    drawLine(g, 18);
                    break;
                case 410:
                    drawLine(g, 19);
                    engine.drawAnimatedCharacter(g);
                    break;
                case 500:
                    drawLine(g, 0);
                    break;
                case 501:
                    drawLine(g, 1);
                    break;
                case 502:
                    drawLine(g, 2);
                    break;
                case 503:
                    drawLine(g, 3);
                    break;
                case 504:
                    drawLine(g, 4);
                    break;
                case 505:
                    drawLine(g, 5);
                    break;
                case 506:
                    drawLine(g, 6);
                    break;
                case 507:
                    drawLine(g, 7);
                    break;
                case 508:
                    drawLine(g, 8);
                    break;
                case 509:
                    drawLine(g, 9);
                    break;
                case 510:
                    drawLine(g, 10);
                    break;
                case 511:
                    // Farewell states are entered only when endingReached was set, so cleanup
                    // takes its EndingScreen branch with the stored endingFlag.
                    cleanup();
                    break;
                case 520:
                    drawLine(g, 0);
                    break;
                case 521:
                    drawLine(g, 1);
                    break;
                case 522:
                    drawLine(g, 2);
                    break;
                case 523:
                    drawLine(g, 3);
                    break;
                case 524:
                    drawLine(g, 4);
                    break;
                case 525:
                    drawLine(g, 5);
                    break;
                case 526:
                    cleanup();
                    break;
                default:
                    // any finished sequence returns to the menu
                    state = 1;
                    menuIndex = 0;
                    break;
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    public void handleKey(int keyCode) {
        switch (state) {
            case 1:
                // wrapIndex moves the cursor over the three entries for navigation keys. Key -6 or
                // -5 then confirms whichever entry is highlighted.
                menuIndex = engine.wrapIndex(keyCode, menuIndex, mainMenuItems.length);
                if ((keyCode == -6) || (keyCode == -5)) {
                    if (menuIndex == 0) {
                        int j = engine.randomPercent() % 3 + 1;
                        dialogueLines[8] = ("技术上升了" + j + "点");
                        engine.gameData.skillPoints[2] += j;
                        state = 100 + j * 10;
                    }
                    if (menuIndex == 1) {
                        if (engine.getAvailableNames() == null) {
                            state = 200;
                        } else
                            state = 210;
                    }
                    if (menuIndex == 2) {
                        cleanup();
                    }
                    menuIndex = 0;
                }

                // Key -7 leaves the workshop from the menu, the same as confirming the third
                // entry.
                if (keyCode == -7) {
                    cleanup();
                }
                break;
            // Any key after a training line moves to 140, which shows the gain text stored in
            // dialogueLines[8].
            case 110:
            case 120:
            case 130:
                state = 140;
                break;
            case 210:
                String names[] = engine.getAvailableNames();
                // The list is fetched twice: names drives the comparison below, and a second call
                // supplies the length for wrapping.
                menuIndex = engine.wrapIndex(keyCode, menuIndex, engine.getAvailableNames().length);
                if ((keyCode == -6) || (keyCode == -5)) {
                    // Items are matched by display name against MIDlet_Main.itemNames, and each
                    // match removes one from its count. Items 2 and 5 are kept, adding 3 or 6
                    // affection and going to 220; items 0, 1, 3 and 4 go to 230 with no affection
                    // change. A name matching none of these leaves the state at 210, but the
                    // cursor is still reset.
                    if (names[menuIndex].equals(MIDlet_Main.itemNames[2])) {
                        state = 220;
                        engine.gameData.itemCounts[2]--;
                        engine.gameData.affection[2] += 3;
                    } else if (names[menuIndex].equals(MIDlet_Main.itemNames[5])) {
                        state = 220;
                        engine.gameData.itemCounts[5]--;
                        engine.gameData.affection[2] += 6;
                    } else if (names[menuIndex].equals(MIDlet_Main.itemNames[0])) {
                        state = 230;
                        engine.gameData.itemCounts[0]--;
                    } else if (names[menuIndex].equals(MIDlet_Main.itemNames[1])) {
                        state = 230;
                        engine.gameData.itemCounts[1]--;
                    } else if (names[menuIndex].equals(MIDlet_Main.itemNames[3])) {
                        state = 230;
                        engine.gameData.itemCounts[3]--;
                    } else if (names[menuIndex].equals(MIDlet_Main.itemNames[4])) {
                        state = 230;
                        engine.gameData.itemCounts[4]--;
                    }
                    menuIndex = 0;
                }

                if (keyCode == -7) {
                    menuIndex = 0;
                    // 331 has no draw case, so the next frame's default branch reopens the menu
                    // without spending a day.
                    state = 331;
                }
                break;
            default:
                // Every other state, including the greeting and each dialogue line, advances by
                // one per key press, whatever the key.
                state++;
        }
    }

    void drawLine(Graphics g, int i) { //draw a line of text
        // The speaker id and the text come from the same index of the two parallel arrays.
        engine.drawDialogText(g, dialogueSpeakers[i], dialogueLines[i]);
    }

    /**
     * In week 13, an EndingScreen for slot 2 with the affection flag is created and the
     * scene switches to 99. Otherwise it returns to scene 60.
     */
    void cleanup() {
        if (engine.endingReached) {
            engine.resultScene = null;
            engine.resultScene = new EndingScreen(
                    engine, 2, endingFlag
            );
            engine.setScene(99);
        } else {
            engine.setScene(engine.stateTown);
        }
        // The references are nulled after the scene switch, including engine.workshopScene, so
        // this object no longer holds its images and arrays; gc() then asks the VM to reclaim
        // them.
        bgImage = null;
        charLayer1 = null;
        dialogueSpeakers = null;
        dialogueLines = null;
        mainMenuItems = null;
        engine.workshopScene = null;
        Runtime.getRuntime().gc();
    }
}
