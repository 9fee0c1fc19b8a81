/*
 * Plays each job of the game by keys through Host against one game shared by the whole JVM,
 * checking both the text a frame shows and the fields of the canvas and its GameState. Tests run
 * in name order, so job01Start sees the boot, logo and cover screens before any other test has
 * pressed a key. The rest reach a known screen through menu or home, often after setting GameState
 * fields to jump to the case they need. Money and days are worked from a fresh game's 50 money and
 * 10 income.
 */
package sample;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static sample.Host.*;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import app.ending.GameState;

/** One test a job of the game, played through MicroEmulator's headless host from the game's start. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class JobsTest {

    /**
     * Reads record 1 of an existing store; ISO-8859-1 maps each byte to one char, so the string's
     * length is the record's byte count.
     */
    static String record(String store) throws Exception {
        return new String(RecordStore.openRecordStore(store, false).getRecord(1), "ISO-8859-1");
    }

    @Test
    public void job01Start() throws Exception {
        GameCanvas game = start();
        // Right after start the game is still booting; the logo and cover follow with no key, so
        // the test only paints and waits.
        assertTrue(game.state == game.stateBoot || game.state == game.stateSplash);
        paint();
        await(() -> game.state == game.stateLogo);
        paint();
        await(() -> game.state == 0 && game.currentMusicId == 3);
        paint();
        onPhone(() -> game.player = null);
        press(SELECT);
        assertEquals(game.stateMainMenu, game.state);
        assertEquals(1, game.currentMusicId);
    }

    @Test
    public void job02NewGame() throws Exception {
        menu();
        assertTrue(press(UP, SELECT).contains("加载中"));
        paintUntil(() -> canvas.state == canvas.stateBriefing);
        assertTrue(paint().contains("大家都为了大决战在做准备。我也不能落后！"));
        assertTrue(press(SELECT).contains("我的家乡，我来守护！"));
        assertTrue(press(SELECT).contains("一定要在最后有出色的表现！"));
        press(SELECT);
        paintUntil(() -> canvas.state == canvas.stateHome && !canvas.paused);
        assertTrue(paint().contains("新的一周开始了,加油啊!"));
        // By the first home screen the game has written a 4-byte record.
        assertEquals(4, record("jpm_sense_1").length());

        // RIGHT_SOFT goes back to the main menu and UP, SELECT starts a second new game;
        // afterwards both records read "error", and the game is at the briefing again.
        press(SELECT, SELECT, RIGHT_SOFT, UP, SELECT);
        assertEquals("error", record("jpm_role_1"));
        assertEquals("error", record("jpm_sense_1"));
        paintUntil(() -> canvas.state == canvas.stateBriefing);
    }

    @Test
    public void job04GameInfo() throws Exception {
        menu();
        assertTrue(press(DOWN, SELECT).contains("进攻。在城中安静生活"));
        int offset = canvas.creditsOffset;
        paint();
        assertEquals(offset + 1, canvas.creditsOffset);
        press(SELECT);
        assertEquals(canvas.stateMainMenu, canvas.state);
    }

    @Test
    public void job05Sound() throws Exception {
        menu();
        // With the player cleared first, the non-null STARTED player after sound is turned back on
        // must be one the game made for music 1.
        onPhone(() -> canvas.player = null);
        assertTrue(press(DOWN, DOWN, SELECT).contains("声音　关"));
        assertNull(canvas.player);
        assertTrue(press(SELECT).contains("声音　开"));
        assertEquals(1, canvas.currentMusicId);
        assertEquals(Player.STARTED, canvas.player.getState());
    }

    @Test
    public void job07Home() throws Exception {
        home();
        press(SELECT);
        assertEquals(TOWN, canvas.state);

        home();
        GameState data = canvas.gameData;
        // Items 6 and 9 and affection[1] are seeded so the status, item and affection screens
        // below have values to show.
        data.money = 500;
        data.itemCounts[6] = 1;
        data.itemCounts[9] = 1;
        data.affection[1] = 42;
        String status = press(DOWN, DOWN, DOWN, SELECT);
        assertTrue(status.contains("金钱: 500") && status.contains("武艺: 1") && status.contains("称号: 士兵"));
        press(SELECT);
        // Using item 6 raises skill 0 from a fresh game's 1 to 11 and uses the item up.
        assertTrue(press(DOWN, DOWN, SELECT, SELECT).contains("武艺增加了 10点"));
        assertEquals(11, data.skillPoints[0]);
        assertEquals(0, data.itemCounts[6]);
        press(SELECT);
        assertTrue(press(DOWN, DOWN, SELECT, DOWN, SELECT).contains("可惜还没有这个道具了！"));
        press(SELECT);
        assertTrue(press(DOWN, DOWN, SELECT, UP, SELECT).contains("梅琳: 42"));
        press(SELECT, UP, SELECT);
        assertEquals(canvas.stateMainMenu, canvas.state);

        home();
        press(RIGHT_SOFT);
        assertEquals(canvas.stateMainMenu, canvas.state);

        home();
        // Resting from day 2 jumps to day 7 and pays income for the five days skipped: 50 + 5 × 10
        // = 100.
        canvas.gameData.dayCount = 2;
        assertTrue(press(DOWN, SELECT).contains("好累呀，好好休息一下！"));
        press(SELECT);
        assertEquals(7, canvas.gameData.dayCount);
        assertEquals(50 + 5 * 10, canvas.gameData.money);
        paintUntil(() -> canvas.state == canvas.stateHome && !canvas.paused);
    }

    @Test
    public void job08Town() throws Exception {
        home();
        String town = press(SELECT);
        assertTrue(town.contains("自己家") && town.contains("城　外") && town.contains("第1周") && town.contains("星期一"));
        // The town cursor wraps: UP from 0 lands on 8 and DOWN from 8 on 0, nine entries in all.
        press(UP);
        assertEquals(8, canvas.menuCursor);
        press(DOWN);
        assertEquals(0, canvas.menuCursor);
        press(UP, SELECT);
        assertEquals(OUT_OF_TOWN, canvas.state);
    }

    /** A girl's place: the first visit, training, gifts, and her two gift scenes. */
    void girl(int place, String firstVisit, int small, int big, int scene1, String scene1Line, int scene2, String scene2Line)
            throws Exception {
        // Places 1 to 3 map to girls 0 to 2, and training at a girl's place raises skillPoints at
        // her girl index.
        int girl = place - 1;
        home();
        GameState data = canvas.gameData;
        assertTrue(visit(place).contains(firstVisit));
        assertFalse(data.firstMeeting[girl]);
        readTo("离　开");

        press(SELECT);
        // A fresh game's skill is 1, so the training gain is the new value minus 1, between 1 and
        // 3.
        int gain = data.skillPoints[girl] - 1;
        assertTrue(gain >= 1 && gain <= 3);
        assertTrue(readTo("上升了").contains("上升了" + gain + "点"));
        readTo("离　开");
        // One day of training leaves dayCount at 1 and money at 50 + 10.
        assertEquals(1, data.dayCount);
        assertEquals(60, data.money);

        // Giving a gift with none in stock costs no day, so the day count below is 1 + 3 gifts =
        // 4.
        assertTrue(press(DOWN, SELECT).contains("忘记带礼物了！"));
        readTo("离　开");
        // Her small gift raises affection 3 and her big one 6; the item (small + 1) % 6 is another
        // girl's gift and raises it 0 but is still used up. For example, girl 0 gets items 0, 3
        // and 1.
        int[] gifts = {small, big, (small + 1) % 6};
        int[] raises = {3, 6, 0};
        for (int i = 0; i < gifts.length; i++) {
            data.itemCounts[gifts[i]] = 1;
            int affection = data.affection[girl];
            press(DOWN, SELECT, SELECT);
            assertEquals(affection + raises[i], data.affection[girl]);
            assertEquals(0, data.itemCounts[gifts[i]]);
            readTo("离　开");
        }
        assertEquals(4, data.dayCount);

        press(UP, SELECT);
        assertEquals(TOWN, canvas.state);
        assertFalse(visit(place).contains(firstVisit));
        readTo("离　开");
        press(RIGHT_SOFT);

        int affection = data.affection[girl];
        // Setting a scene's flag before a visit plays the scene; the first scene clears its flag
        // and adds 5 affection, the second adds 10 more, 15 in all.
        data.eventFlags[scene1] = true;
        assertTrue(visit(place).contains(scene1Line));
        assertFalse(data.eventFlags[scene1]);
        assertEquals(affection + 5, data.affection[girl]);
        readTo("离　开");
        press(RIGHT_SOFT);
        data.eventFlags[scene2] = true;
        assertTrue(visit(place).contains(scene2Line));
        assertEquals(affection + 15, data.affection[girl]);
        readTo("离　开");
    }

    @Test
    public void job09TrainingHall() throws Exception {
        // Place 1, small gift 0, big gift 3, scene flags 1 and 3, with a line from each scene.
        girl(1, "平常我在这里锻炼武艺。", 0, 3, 1, "亚妮很喜欢武具。", 3, "可恶！平静不下来……");
    }

    @Test
    public void job10MagicAcademy() throws Exception {
        girl(2, "魔法师们在这里修业。", 1, 4, 6, "喂，你！帮我个忙", 8, "呜呜……我还是没做出飞天扫帚。");
    }

    @Test
    public void job11Workshop() throws Exception {
        girl(3, "这里是精工作坊，温蒂在这里工作。", 2, 5, 11, "温蒂，怎么在发愁？", 13, "啊，你拿着的那个……？");
    }

    @Test
    public void job12Guild() throws Exception {
        home();
        GameState data = canvas.gameData;
        // skillPoints[1] at 60 falls in the 50 to 74 tier, so the job is 5 × 1 + 2 = 7 with pay
        // 60, the tier guildJobTiersForOneSkill checks for skill 0.
        data.skillPoints[1] = 60;
        assertTrue(visit(4).contains("这不是号称要当英雄的小子吗！有什么事？"));
        assertTrue(press(SELECT, SELECT).contains("你想转做那方面的工作？"));
        press(SELECT, DOWN, SELECT);
        assertTrue(press(SELECT).contains("你的魔法波动很强！你是合格的魔法师！"));
        String job = press(SELECT);
        assertTrue(job.contains("魔法师") && job.contains("60金／天"));
        assertEquals(7, data.job);
        assertEquals(60, data.income);
        assertEquals(1, data.portrait);

        press(SELECT, DOWN, SELECT);
        String tasks = press(SELECT);
        assertTrue(tasks.contains("魔法教学") && tasks.contains("遗迹探索") && !tasks.contains("纠纷调解"));
        assertTrue(press(DOWN, DOWN, SELECT).contains("瓦特大叔"));
        String limits = press(SELECT, SELECT);
        assertTrue(limits.contains("魔法大于50") && limits.contains("〈魔法之素〉"));
        press(SELECT, SELECT, SELECT);
        // Confirming the task after its limits sets currentTask to 7.
        assertEquals(7, data.currentTask);

        press(SELECT, SELECT, SELECT, SELECT, SELECT, SELECT, SELECT);
        assertEquals(0, data.job);
        assertTrue(press(DOWN, SELECT).contains("最近没有什么适合你的任务了。"));
        press(SELECT, UP, SELECT);
        assertEquals(TOWN, canvas.state);
        assertEquals(1, data.dayCount);
    }

    @Test
    public void job13Shop() throws Exception {
        home();
        GameState data = canvas.gameData;
        // 530 − 2 × 200 = 130; the next order costs more than 130, so money and stock stay as they
        // are.
        data.money = 530;
        assertTrue(visit(5).contains("要买点什么吗？"));
        String list = press(SELECT, SELECT);
        assertTrue(list.contains("金属硬铠") && list.contains("200") && list.contains("530"));
        assertTrue(press(DOWN, DOWN, DOWN, SELECT, UP, SELECT).contains("已经买入金属硬铠2个，你还有130两。"));
        assertEquals(130, data.money);
        assertEquals(2, data.itemCounts[3]);
        assertTrue(press(SELECT, SELECT, SELECT).contains("你钱不够啦！不能买这么多。"));
        assertEquals(130, data.money);
        assertEquals(2, data.itemCounts[3]);
        press(SELECT, RIGHT_SOFT, RIGHT_SOFT);
        assertEquals(TOWN, canvas.state);
        // Leaving ends the day: 130 + 10 income.
        assertEquals(140, data.money);
    }

    @Test
    public void job14Casino() throws Exception {
        home();
        GameState data = canvas.gameData;
        data.money = 50;
        assertTrue(visit(6).contains("这里是赌场……要试试手气吗？"));
        assertTrue(press(SELECT, SELECT).contains("没有足够的钱了！还是先去挣钱吧！"));
        data.money = 250;
        press(SELECT);
        assertTrue(press(SELECT).contains("用上下键加减赌注。"));
        assertTrue(press(SELECT, UP, UP, UP, DOWN).contains("100"));
        press(SELECT, SELECT);
        String result = press(SELECT);
        press(SELECT);
        // The dice are random, so the result line picks the expected branch: a right guess pays
        // twice the 100 bet (250 + 200), a wrong one takes it (250 − 100).
        if (result.contains("开小。")) {
            assertEquals(450, data.money);
            assertTrue(paint().contains("恭喜！恭喜！您猜对了！"));
        } else {
            assertEquals(150, data.money);
            assertTrue(paint().contains("不好意思，您的100金归我了！"));
        }
        press(SELECT, DOWN, SELECT);
        assertEquals(TOWN, canvas.state);
    }

    @Test
    public void job15FortuneHouse() throws Exception {
        home();
        canvas.gameData.affection = new int[] {12, 34, 56};
        assertTrue(visit(7).contains("来占一卜吧"));
        assertTrue(press(SELECT, SELECT).contains("嘿嘿嘿……大致是这个样子。"));
        String stats = press(SELECT);
        assertTrue(stats.contains("亚妮: 12") && stats.contains("梅琳: 34") && stats.contains("温蒂: 56"));
        press(SELECT, DOWN, SELECT);
        assertEquals(TOWN, canvas.state);
        assertEquals(1, canvas.gameData.dayCount);
    }

    @Test
    public void job16OutOfTown() throws Exception {
        home();
        GameState data = canvas.gameData;
        // The out-of-town event is random; the checks below add each event's effect only if its
        // text was shown: +100 money, +2 to skillPoints[1], +1 to skillPoints[0].
        String event = visit(8);
        readUntil(() -> canvas.state == TOWN);
        assertEquals(1, data.dayCount);
        assertEquals(60 + (event.contains("盗贼的财宝") ? 100 : 0), data.money);
        assertEquals(1 + (event.contains("魔力上升了") ? 2 : 0), data.skillPoints[1]);
        assertEquals(1 + (event.contains("魔物") ? 1 : 0), data.skillPoints[0]);

        // Task 0 with skill 0 at 100 succeeds: the task drops to -1, its flags are set,
        // skillPoints[3] reaches 5, and money gains 100 plus the day's 10.
        data.currentTask = 0;
        data.skillPoints[0] = 100;
        assertTrue(visit(8).contains("没想到一个小女生能有这么多行李"));
        assertTrue(readTo("获得100金").contains("获得100金"));
        readUntil(() -> canvas.state == TOWN);
        assertEquals(-1, data.currentTask);
        assertTrue(data.eventFlags[0] && data.taskCompleted[0]);
        assertEquals(5, data.skillPoints[3]);
        assertEquals(60 + 100 + 10, data.money - (event.contains("盗贼的财宝") ? 100 : 0));

        // Task 4 with skill 0 at 0 fails; the task stays current and is not marked done.
        data.currentTask = 4;
        data.skillPoints[0] = 0;
        assertTrue(visit(8).contains("我要锻炼得更强，之后再来挑战！"));
        assertTrue(press(SELECT).contains("任务失败"));
        readUntil(() -> canvas.state == TOWN);
        assertEquals(4, data.currentTask);
        assertFalse(data.taskCompleted[4]);
    }

    @Test
    public void job17DaysAndWeeks() throws Exception {
        home();
        GameState data = canvas.gameData;
        // With 7-day weeks from day 0, day 12 is the sixth day of week 2; income 30 makes each
        // day's pay distinct.
        onPhone(() -> {
            data.dayCount = 12;
            data.income = 30;
            canvas.maxWeek = 2;
        });
        String town = press(SELECT);
        assertTrue(town.contains("第2周") && town.contains("星期六"));
        visit(7);
        assertTrue(press(SELECT, DOWN, SELECT).contains("星期日"));
        // One fortune visit costs a day: 12 to 13, and money goes from 50 to 50 + 30.
        assertEquals(13, data.dayCount);
        assertEquals(80, data.money);
        visit(7);
        press(SELECT, DOWN, SELECT);
        // Reaching day 14 starts week 3: state -1 during the transition, maxWeek then 3, and the
        // game saved.
        assertEquals(-1, canvas.state);
        paintUntil(() -> canvas.state == canvas.stateHome && !canvas.paused);
        assertTrue(paint().contains("距上次听到魔王复活的预言后，已经两周了"));
        assertEquals(3, canvas.maxWeek);
        // Zeroed so loadGame has to restore the day-14 save: 14 and 80 + 30 = 110.
        data.dayCount = 0;
        data.money = 0;
        canvas.loadGame();
        assertEquals(14, data.dayCount);
        assertEquals(110, data.money);
    }

    /** Week 13: the hero names a girl at home, and her scene and the ending follow. */
    String finale(int girl, int affection, int track) throws Exception {
        home();
        GameState data = canvas.gameData;
        onPhone(() -> {
            // Day 83 with maxWeek 12 is the last day of week 12; job 5 × girl + 2 and flag 5 ×
            // girl + 4 are chosen per girl.
            data.dayCount = 83;
            canvas.maxWeek = 12;
            data.affection[girl] = affection;
            data.job = 5 * girl + 2;
            data.eventFlags[5 * girl + 4] = true;
        });
        press(DOWN, SELECT, SELECT);
        paintUntil(() -> canvas.state == canvas.stateHome && !canvas.paused);
        assertTrue(canvas.endingReached);
        readTo("亚妮");
        assertTrue(press(RIGHT_SOFT).contains("那个人的名字是"));
        readTo("亚妮");
        // The names are listed from girl 0, so pressing DOWN girl times chooses her.
        for (int i = 0; i < girl; i++) {
            press(DOWN);
        }
        assertTrue(press(SELECT).contains("对了，就是" + canvas.charNames[girl]));
        String ending = readUntil(() -> canvas.state == ENDING);
        assertEquals(track, canvas.currentMusicId);
        ending = paint();
        paintUntil(() -> canvas.state == canvas.stateMainMenu);
        assertEquals("error", record("jpm_role_1"));
        return ending;
    }

    @Test
    public void job18Finale() throws Exception {
        // Girl 1 at 89 affection and girl 2 at 90 give the two outcomes, each with its own music
        // id.
        String refused = finale(1, 89, 2);
        assertTrue(refused.contains("没有哪里比战场更") && !refused.contains("战争胜利后"));
        String accepted = finale(2, 90, 0);
        assertTrue(accepted.contains("被称为神之炼金师") && accepted.contains("战争胜利后"));
    }

    @Test
    public void job19Pause() throws Exception {
        home();
        Player player = canvas.player;
        assertEquals(Player.STARTED, player.getState());
        // Showing another displayable hides the canvas, and the player drops back to PREFETCHED,
        // as a stopped MMAPI player does; it starts again when the canvas returns.
        Display.getDisplay(MIDlet_Main.instance).setCurrent(new Form(""));
        await(() -> player.getState() == Player.PREFETCHED);
        Display.getDisplay(MIDlet_Main.instance).setCurrent(canvas);
        await(() -> player.getState() == Player.STARTED);
    }
}
