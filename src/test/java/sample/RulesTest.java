/*
 * Checks the exact rules behind the jobs: week rollover and saving, failed loads, clamping and
 * cursor wrap, guild tiers and task lists, task rewards, casino payouts and the choice of ending.
 * No method order is fixed, so every test opens with home to get a fresh week-1 game. It then
 * seeds GameState fields, often on the event thread, and reads back both fields and painted text.
 * Several tests run a boundary pair side by side, such as skill 19 and 20.
 */
package sample;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static sample.Host.*;

import org.junit.Test;

import app.ending.EndingScreen;
import app.ending.GameState;

/** The rules the jobs rest on, played through the game where a fault would hide. */
public class RulesTest {

    @Test
    public void weekRolloverSnapsTheDayRunsTheTransitionOnceAndSaves() throws Exception {
        home();
        GameState data = canvas.gameData;
        // Every saved field gets a non-default value so the load below can be compared field by
        // field; day 16 lies past the start of week 3.
        onPhone(() -> {
            data.money = 999;
            data.income = 100;
            data.job = 13;
            data.portrait = 5;
            data.currentTask = 11;
            data.skillPoints = new int[] {20, 30, 80, 45};
            data.affection = new int[] {7, 8, 9};
            data.itemCounts[5] = 3;
            data.firstMeeting[2] = false;
            data.eventFlags[13] = true;
            data.taskCompleted[12] = true;
            canvas.maxWeek = 2;
            data.dayCount = 16;
        });
        // The first frame snaps day 16 back to 14, the first day of week 3 (2 × 7), and enters the
        // transition state -1.
        paint();
        assertEquals(14, data.dayCount);
        assertEquals(-1, canvas.state);
        paintUntil(() -> canvas.state == canvas.stateHome && !canvas.paused);
        press(SELECT, SELECT);
        assertEquals(canvas.stateHome, canvas.state);
        // maxWeek grows by one only, so the transition ran once although day 16 had been set.
        assertEquals(3, canvas.maxWeek);

        GameState loaded = new GameState();
        // gameData is swapped for a blank GameState only inside one event-thread action, so no
        // frame sees it, and loadGame fills the blank from the save made at the rollover.
        onPhone(() -> {
            canvas.gameData = loaded;
            canvas.loadGame();
            canvas.gameData = data;
        });
        assertEquals(14, loaded.dayCount);
        assertEquals(999, loaded.money);
        assertEquals(100, loaded.income);
        assertEquals(13, loaded.job);
        assertEquals(5, loaded.portrait);
        assertEquals(11, loaded.currentTask);
        assertArrayEquals(data.skillPoints, loaded.skillPoints);
        assertArrayEquals(data.affection, loaded.affection);
        assertArrayEquals(data.itemCounts, loaded.itemCounts);
        assertArrayEquals(data.firstMeeting, loaded.firstMeeting);
        assertArrayEquals(data.eventFlags, loaded.eventFlags);
        assertArrayEquals(data.taskCompleted, loaded.taskCompleted);
    }

    @Test
    public void spoiledOrMissingSlotFailsToLoad() throws Exception {
        home();
        onPhone(() -> {
            canvas.saveGame();
            canvas.loadFailed = false;
            canvas.loadGame();
            assertFalse(canvas.loadFailed);
            // On slot 2 the same loadGame sets loadFailed; slot 1 is restored before the corrupt
            // mark.
            canvas.saveSlot = 2;
            canvas.loadGame();
            assertTrue(canvas.loadFailed);
            canvas.saveSlot = 1;
            canvas.loadFailed = false;
            canvas.markSaveCorrupt();
        });
        // markSaveCorrupt leaves loadFailed set and the loading state, which then runs on into the
        // briefing.
        assertTrue(canvas.loadFailed);
        assertEquals(canvas.stateLoading, canvas.state);
        paintUntil(() -> canvas.state == canvas.stateBriefing);
    }

    @Test
    public void clampAndWrapAtTheirEdges() throws Exception {
        home();
        GameState data = canvas.gameData;
        data.money = 100000;
        data.itemCounts[0] = 100;
        data.itemCounts[1] = -1;
        data.skillPoints = new int[] {101, -1, 100, 500};
        data.affection = new int[] {-3, 150, 0};
        // Money is held to 0..99999, item counts to 0..99, affection to 0..100 and the first three
        // skills to 0..100, while skillPoints[3] keeps 500.
        canvas.clampGameData();
        assertEquals(99999, data.money);
        assertEquals(99, data.itemCounts[0]);
        assertEquals(0, data.itemCounts[1]);
        assertArrayEquals(new int[] {100, 0, 100, 500}, data.skillPoints);
        assertArrayEquals(new int[] {0, 100, 0}, data.affection);
        data.money = -5;
        canvas.clampGameData();
        assertEquals(0, data.money);

        // UP at 0 wraps to 8 and DOWN at 8 to 0 in a list of 9; SELECT leaves the index at 4.
        assertEquals(8, canvas.wrapIndex(UP, 0, 9));
        assertEquals(0, canvas.wrapIndex(DOWN, 8, 9));
        assertEquals(4, canvas.wrapIndex(SELECT, 4, 9));
    }

    @Test
    public void guildJobTiersForOneSkill() throws Exception {
        home();
        GameState data = canvas.gameData;
        visit(4);
        press(SELECT);
        // Pairs on each side of 20, 50, 75 and 100 give jobs 0 to 4 with pay 10, 30, 60, 100 and
        // 150; the portrait changes only from 75 up.
        int[] skill = {19, 20, 49, 50, 74, 75, 99, 100};
        int[] job = {0, 1, 1, 2, 2, 3, 3, 4};
        int[] pay = {10, 30, 30, 60, 60, 100, 100, 150};
        int[] portrait = {0, 0, 0, 0, 0, 3, 3, 3};
        for (int i = 0; i < skill.length; i++) {
            data.skillPoints[0] = skill[i];
            // Three SELECTs take the job offered for the skill, and three more return to the guild
            // menu for the next round.
            press(SELECT, SELECT, SELECT);
            assertEquals(job[i], data.job);
            assertEquals(pay[i], data.income);
            assertEquals(portrait[i], data.portrait);
            press(SELECT, SELECT, SELECT);
        }
    }

    @Test
    public void guildListsTheTasksTheSkillAllows() throws Exception {
        home();
        GameState data = canvas.gameData;
        visit(4);
        press(SELECT);
        // The list follows the skill: nothing is open at 9, and a middle set shows at 59 once task
        // 0 is done.
        data.skillPoints[0] = 9;
        assertTrue(press(DOWN, SELECT).contains("最近没有什么适合你的任务了。"));
        press(SELECT);

        data.skillPoints[0] = 59;
        data.taskCompleted[0] = true;
        String tasks = press(DOWN, SELECT, SELECT);
        assertTrue(tasks.contains("替身") && tasks.contains("剑术训练"));
        assertFalse(tasks.contains("搬家助手") || tasks.contains("魔兽退治") || tasks.contains("征求勇者"));
        press(RIGHT_SOFT);

        // One task needs 90 in all three skills, so 89 in the third keeps it hidden until that
        // skill reaches 90.
        data.skillPoints = new int[] {90, 90, 89, 0};
        tasks = press(DOWN, SELECT, SELECT);
        assertTrue(tasks.contains("石中剑") && !tasks.contains("征求勇者"));
        press(RIGHT_SOFT);
        data.skillPoints[2] = 90;
        assertTrue(press(DOWN, SELECT, SELECT).contains("征求勇者"));
    }

    @Test
    public void finishedTaskRewardsByPosition() throws Exception {
        home();
        GameState data = canvas.gameData;
        data.skillPoints = new int[] {100, 100, 100, 0};
        // Seven tasks across the three skill groups; only task 0 pays 100 money, and tasks 2, 7
        // and 12 each add one of items 6, 7 and 8.
        int[] task = {0, 1, 2, 3, 4, 7, 12};
        int[] fame = {5, 5, 10, 10, 30, 10, 10};
        int[] money = {100, 0, 0, 0, 0, 0, 0};
        int[] book = {-1, -1, 6, -1, -1, 7, 8};
        for (int i = 0; i < task.length; i++) {
            int t = task[i];
            onPhone(() -> {
                // Day 0 each round keeps the seven visits inside week 1, and job t / 5 × 5 is the
                // first job of the task's group, e.g. 5 for task 7.
                data.dayCount = 0;
                data.currentTask = t;
                data.job = t / 5 * 5;
            });
            int fameBefore = data.skillPoints[3];
            int moneyBefore = data.money;
            int[] items = data.itemCounts.clone();
            visit(8);
            readUntil(() -> canvas.state == TOWN);
            assertEquals(fame[i], data.skillPoints[3] - fameBefore);
            // Besides the reward, the visit pays one day's income.
            assertEquals(money[i] + data.income, data.money - moneyBefore);
            if (book[i] >= 0) {
                items[book[i]]++;
            }
            assertArrayEquals(items, data.itemCounts);
            assertTrue(data.eventFlags[t] && data.taskCompleted[t]);
            assertEquals(-1, data.currentTask);
        }
    }

    @Test
    public void casinoPaysTwiceTheBetOnARightGuessAndTakesItOnAWrongOne() throws Exception {
        home();
        GameState data = canvas.gameData;
        data.money = 250;
        visit(6);
        press(SELECT, SELECT);
        // The frame's text starts with money and bet drawn as two strings: 250 then 0, and after
        // three UPs 250 then 200.
        assertTrue(press(SELECT, DOWN).startsWith("2500第"));
        assertTrue(press(SELECT).startsWith("2500第"));
        assertTrue(press(UP, UP, UP).startsWith("250200第"));
        press(DOWN, SELECT, SELECT, SELECT, SELECT, SELECT);
        boolean won = false;
        boolean lost = false;
        // Rounds repeat with money back at 250 until both a win (450) and a loss (150) have been
        // seen, within 40 rounds.
        for (int round = 0; round < 40 && !(won && lost); round++) {
            data.money = 250;
            String result = press(SELECT, SELECT, UP, SELECT, SELECT, SELECT);
            press(SELECT);
            if (result.contains("开小。")) {
                won = true;
                assertEquals(450, data.money);
            } else {
                lost = true;
                assertEquals(150, data.money);
            }
            press(SELECT);
        }
        assertTrue(won && lost);
    }

    @Test
    public void endingFollowsTitleJobAndFame() throws Exception {
        // Five cases: 0 and 1 differ only in won, which alone decides the peace line; 3 and 4 sit
        // on fame 80 and 79 with different jobs.
        int[] title = {15, 15, 4, -1, -1};
        int[] job = {0, 0, 3, 8, 13};
        int[] fame = {0, 0, 0, 80, 79};
        boolean[] won = {true, false, true, true, true};
        String[] shown = {"拥有英雄之证", "拥有英雄之证", "圣剑勇者的你", "你没有用自己的最", "你为前线的战士们"};
        boolean[] peace = {true, false, true, false, false};
        for (int i = 0; i < title.length; i++) {
            int c = i;
            home();
            GameState data = canvas.gameData;
            onPhone(() -> {
                if (title[c] >= 0) {
                    data.eventFlags[title[c]] = true;
                }
                data.job = job[c];
                data.skillPoints[3] = fame[c];
                // The ending scene is built and set directly, so the painted frame reflects only
                // the seeded flags, job and fame.
                canvas.resultScene = new EndingScreen(canvas, 0, won[c]);
                canvas.setScene(ENDING);
            });
            String ending = paint();
            assertTrue(ending.contains(shown[i]));
            assertEquals(peace[i], ending.contains("战争胜利后"));
        }
        // Returns to a fresh home so the ending does not carry into the next test.
        home();
    }
}
