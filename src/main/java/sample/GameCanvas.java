/*
 * Runs the whole game screen as one full-screen canvas. A background thread started in the
 * constructor calls repaint on a timer, and paint draws whatever the int field state selects.
 * keyPressed routes each key by the same state, either to the menus handled here or to the scene
 * object that setScene creates lazily. Game progress lives in a GameState object shared with
 * MIDlet_Main.instance.gameData, and saveGame and loadGame write and read it in two record stores
 * per save slot, in the same field order. The loading bar, the week transition and the music
 * loader set paused, which makes keyPressed ignore input until they finish, and a non-null
 * messageText makes paint show only the message box until a key clears it.
 */
package sample;

import app.ending.BriefingScreen;
import app.ending.DialogScene;
import app.ending.DialogScreen;
import app.ending.EndingScreen;
import app.ending.FortuneScreen;
import app.ending.GambleScreen;
import app.ending.GameState;
import app.ending.QuestBoard;
import app.ending.QuestScreen;
import app.ending.ShopScreen;
import app.ending.StatusDialog;
import app.ending.StoryScreen;

import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

//游戏界面逻辑及渲染
public class GameCanvas extends FullCanvas implements Runnable {

    /**
     * Started at the end of the constructor; it runs run() until an exception ends its loop.
     */
    Thread gameThread;        // 定义线程

    /* *** 声音相关变量 *** */
    public volatile Player player;            // Player控件
    /**
     * Read by playMusic and keyPressed. When false, playMusic closes any player instead of
     * starting one.
     */
    public boolean soundEnabled = true;
    boolean loopMusic = false;              // 控制背景音乐是否默认循环
    public int currentMusicId = -1;                // 当前正在播放的音乐
    /**
     * Set by playMusic once a call gets past its early returns. While sound is on, keyPressed
     * waits on it together with player.
     */
    volatile int requestedMusicId = -1;              // 正在请求播放的音乐

    /* 画面相关变量*/


    public final int stateBoot = -999;            // 初始启动状态
    public final int stateSplash = -888;            // 显示SPLASH画面状态
    public final int stateLogo = -444;            // Logo状态

    /**
     * Drives both paint and keyPressed. Besides the named constants, the literals -1 (week
     * transition), 0 (cover) and 99 (result scene) are used as states, and stateHome and
     * stateStartup share the value 1.
     */
    public int state = stateBoot;          // 当前状态
    public int screenWidth = getWidth();     // 屏幕宽度
    public int screenHeight = getHeight();     // 屏幕高度

    /**
     * Delay between passes of the loop in run: 5000 ms for each logo screen, then 128 ms, which
     * becomes the frame period for every animation that advances inside paint.
     */
    int sleepMillis = 5000;       // 睡眠时间

   

    public String[] charNames =
            {"亚妮", "梅琳", "温蒂"};

    public String infoText[] = {
            "", "", "", "", "　　游戏中左软键确定",
            "，右软键返回。每周自",
            "动保存进度。大法师预",
            "言魔王将在三个月后复",
            "活，并对人类王国展开",
            "进攻。在城中安静生活",
            "的你，决定在三个月中",
            "锻炼自己成为真正的勇",
            "士，找到自己的真爱，",
            "为保护她和自己可爱的",
            "家乡而奋勇战斗。", "",
            "客服电话：", "(000)00000000", "Email：", "service@mail.example"};


    /**
     * Rebuilt from soundEnabled on every drawMainMenu call and copied into slot 3 of
     * mainMenuItems, the sound entry.
     */
    String soundLabel = "声音　开";
    String mainMenuItems[] =
            {"开始游戏", "读取进度", "游戏信息", soundLabel, "退出游戏"};
    /**
     * Order matters: handleMenuKey maps cursor positions 0 to 8 to scenes in this same order.
     */
    String townMenuItems[] =
            {"自己家", "训练场", "魔法学院", "精工作坊", "工　会", "商　店", "赌　场", "占卜屋", "城　外"};
    public static final int colorWhite = 0xffffff;  // 白色
    public static final int colorGreyLight = 0xd7d7d7;  // 浅灰
    public static final int colorRed = 0xff0000;  // 鲜红
    public static final int colorDarkBorder = 0x2020a3;  // 外框深色
    public static final int colorBorderMid = 0x5a9aef;  // 由外到内：中部深色
    public static final int colorPanelLight = 0xe7b2ef;  // 由外到内：浅色
    public static final int colorBlueBar = 0x6699ff;  // 蓝色进度条
    public static final int colorProgressBack = 0xd4d7d1;  // 浅灰色
    public static final int colorProgressFill = 0x0033cc;  // 蓝色

    public final int rootIndex = 0;  // home页面光标的初始位置
    public boolean endingReached = false;



    /* *** menu控件涉及的变量 *** */
    // 场景信息
    public final int stateBriefing = -100;
    public final int stateTown = 60;          // 城镇菜单
    public final int stateHome = 1;           // 我的房间
    public final int stateTrainingHall = 70;           // 训练场
    public final int stateAcademy = 71;           // 魔法学院
    public final int stateWorkshop = 72;           // 精工作坊
    public final int stateGuild = 73;           // 工会

    public final int musicAltId = 3;


    public final int stateCredits = 40;        // 游戏信息页面
    public final int stateShop = 51;           // 商店
    public final int stateCasino = 52;           // 赌场
    public final int stateFortune = 53;           // 占卜屋
    public final int stateOutOfTown = 54;           // 城外

    public int selectedIndex = 0;
    public final int maxLevelValue = 99;
    public final int maxRank = 10;

    public final int stateNewGame = 14;

    // ### 流程控制相关变量 ##
    public final int stateLoading = 1000;
    public final int stateMainMenu = 1001;
    public final int noSelection = -1;
    public final int stateStartup = 1;

    public final int weekdayCount = 6;


    /* *** 数据备份相关的变量 *** */
    public final int stateSaveOp = 8;
    /**
     * Action code run by drawLoadingBar: 1 opens the briefing scene and 8 calls loadOrStartGame.
     * drawLoadingBar sets it back to 0 when the bar completes.
     */
    public int pendingAction = 0;          // 暂存
    public int previousState = 0;         // 上一个状态

    public int menuCursor = 1;           // 活动菜单项指针
    /**
     * progressCount counts the paints of the loading bar, and progressMax is the number of paints
     * for a full bar; see drawLoadingBar.
     */
    public int progressCount = 0;                      // 用于保存/加载进度 百分比计数
    public int progressMax = 0;                      // 显示进度条 比率计算校准
    public boolean gameStarted = false;
    /**
     * While true, keyPressed ignores every key. The loading bar, the week transition and playMusic
     * set it while they run.
     */
    public boolean paused = false;
    /**
     * Most cases of paint set it just before drawWeekHeader reads it at the end of the same paint,
     * so the header follows the screen that was just drawn.
     */
    public boolean drawHeader = false;


    /**
     * Set by loadGame on any read failure and by markSaveCorrupt. loadOrStartGame and the main
     * menu's load entry branch on it.
     */
    public boolean loadFailed = false;        // 读档失败
    public boolean firstRun = true;

    public boolean needsRedraw = true;

    // 显示信息相关的变量
    public StatusDialog homeScene = null;
    public DialogScene trainingScene = null;
    public DialogScreen academyScene = null;
    public StoryScreen workshopScene = null;
    public QuestBoard guildScene = null;
    public ShopScreen shopScene = null;
    public GambleScreen casinoScene = null;
    public FortuneScreen fortuneScene = null;
    public QuestScreen outOfTownScene = null;
    public BriefingScreen introScene = null;
    public EndingScreen resultScene = null;
    public String messageText;

    public Font smallFont = Font.getFont(
            Font.FACE_SYSTEM,
            Font.STYLE_PLAIN,
            Font.SIZE_SMALL);

    public Font largeFont = Font.getFont(
            Font.FACE_SYSTEM,
            Font.STYLE_PLAIN,
            Font.SIZE_LARGE);

    /**
     * Row spacing for menus, lists and credits: the small font's height plus one pixel.
     */
    public int lineHeight = smallFont.getHeight() + 1;
    /**
     * Suffix of both record store names. resetGame sets it back to 1.
     */
    public int saveSlot = 1;
    /**
     * Highest week number already announced. drawWeekHeader starts the week transition when the
     * current week exceeds it, and the transition raises it as it ends.
     */
    public int maxWeek = 1;

    /* * 背景相关的变量 * */
    public Image coverImage;          // 游戏主封面
    public Image homeImage;         // 自己家背景
    public Image menuBackground;          // 菜单背景
    public Image msgBackground;          // 信息画面背景
    public Image selectionImage;          // 选项选中图标
    public Image carrierLogo;         // Logo封面
    public Image portalLogo;        // 平台Logo封面
    public Image okImage;       // <确认>按钮图像
    public Image cancelImage;       // <取消>按钮图像
	public Image[] goodImages = new Image[4];	//小图标动画图像
	/**
	 * Filled by loadImages with 13 portraits cut from one strip image. drawDialogText indexes it
	 * with a portrait or speaker number.
	 */
	public Image[] headImages = null;		//文字框头像图像
    /**
     * Same object as MIDlet_Main.instance.gameData; each method here that replaces one replaces
     * the other right after. It is null until a game is loaded or started.
     */
    public GameState gameData;

    /**
     * introFrame and introPause step the week transition animation, and both return to 0 when it
     * ends.
     */
    int introFrame = 0;
    int introPause = 0;
    /**
     * colorPhase picks one of seven color ramps for the week header, colorValue is the current
     * brightness, and colorStep is the growing increment added on each header draw.
     */
    int colorPhase = 0;
    int colorStep = 1;
    int colorValue = 1;
    /**
     * bgFrame, creditsOffset and charFrame are per-paint counters for the animated background, the
     * scrolling credits and the small icon animation.
     */
    public int bgFrame = 0;
    public int creditsOffset = -1;
    public int charFrame = 0;

    /* *** 定义构造函数，图像配置 (主菜单界面) *** */
    public GameCanvas() {
        // 读取预加载的封面
        try {
            // 加载启动Logo
            carrierLogo = Image.createImage("/res/cmcc.png");
            portalLogo = Image.createImage("/res/mbox.png");
            // 封面图像
            coverImage = Image.createImage("/pics/cover.png");
        }
        catch (Exception ex) {
        }
        // A failure while loading the logos or the cover is swallowed and leaves the unloaded
        // images null. loadImages likewise stops at its first failing image.
        loadImages();
        // 定义线程
        gameThread = new Thread(this);
        // Starting the thread here lets run begin looping before the constructor returns. The
        // fields it reads are already set by their initializers and the lines above.
        gameThread.setPriority(Thread.MAX_PRIORITY);
        gameThread.start();
    }

    /* 读取游戏过程中需要使用的储存图像资源 */
    void loadImages() {
        try {
            homeImage = Image.createImage("/pics/myhome.png");
                    menuBackground = Image.createImage("/pics/menubk.png");
            msgBackground = Image.createImage("/pics/msgbk.png");
                    selectionImage = Image.createImage("/pics/recsel.png");
                    okImage = Image.createImage("/pics/ok.png");
            cancelImage = Image.createImage("/pics/cancel.png");
			for(int i=0; i<goodImages.length; i++) {
				goodImages[i] = Image.createImage("/pics/good"+i+".png");
			}
            Image image = null;                         // 左边头像图
            // Cuts head.png, a horizontal strip of 40-pixel frames, into 13 images. Each mutable
            // image is as tall as the strip and 40 wide, and drawing the strip at x = -40 * i
            // leaves only frame i inside it; for example, frame 3 is drawn at x -120.
            Image headSprite = Image.createImage("/pics/head.png");
            headImages = new Image[13];
            int headWidth = 40;
            for (int i = 0; i < headImages.length; i++) {
                headImages[i] = Image.createImage(headWidth, headSprite.getHeight());
                Graphics graphics = headImages[i].getGraphics();
                graphics.drawImage(headSprite, -headWidth * i, 0, Graphics.TOP | Graphics.LEFT);
            }
            headSprite = null;
            headSprite = null;

            System.gc();        // 垃圾回收
        }
        catch (Exception ex) {
        }
    }

    /* 主循环 */
    public void run() {
        try {
            // Each pass requests a repaint and then advances the boot sequence. Boot goes to
            // splash and splash goes to logo, each held 5000 ms; then logo moves to the cover
            // (state 0, which starts music through setScene) and the delay drops to 128 ms. Later
            // states are not in the switch, so from then on the loop only repaints.
            while (true) {
                repaint();
                switch (state) {
                    case stateBoot:
                        state = stateSplash;
                        sleepMillis = 5000;
                        break;
                    case stateSplash:
                        state = stateLogo;
                        sleepMillis = 5000;
                        break;
                    case stateLogo:
                        setScene(0);
                        sleepMillis = 128;
                        System.gc();
                        break;
                }
                Thread.sleep(sleepMillis);
            }
        }
        catch (Exception ex) {
        }
    }


    public void drawWeekTransition(Graphics g) {
        // The transition runs across many paints, one step per call, and sleeps inside paint
        // between steps. paused stays true for the whole sequence, so no key interrupts it.
        paused = true;
        try {
            // 转场动画
            if (introFrame < 16) {
                // Phase one, introFrame 0 to 15: sixteen black bars 16 pixels apart grow one pixel
                // taller per frame until they close into a black screen 256 rows tall.
                g.setColor(0);
                for (int j = 0; j < 16; j++) {
                    g.fillRect(0, j*16, screenWidth, introFrame+1);
                }
                Thread.sleep(80);
                introFrame++;
            }
            else if (introFrame == 16) {
                // introFrame 16 drops five of the town scenes so they are rebuilt next week, saves
                // the game and shows the week number dayCount / 7 + 1; for example, day counter 14
                // shows week 3.
                try {
                    fortuneScene = null;
                    guildScene = null;
                    casinoScene = null;
                    shopScene = null;
                    outOfTownScene = null;
                    System.gc();
                    saveGame();
                    g.setColor(0);
                    g.fillRect(0, 0, screenWidth, screenHeight);
                    g.setColor(colorWhite);
                    g.drawString("第" + (gameData.dayCount / 7 + 1) + "周",
                            screenWidth / 2, screenHeight / 2, Graphics.TOP | Graphics.HCENTER);
                } catch (Exception ex) { }
                Thread.sleep(1000);
                introFrame++;
            }
            else if (introFrame <= 32) {
                // Phase three holds the week text for 17 more frames while introPause counts from
                // 0 to 16; introFrame does not advance meanwhile.
                if (introPause <= 16) {
                    g.setColor(0);
                    g.fillRect(0, 0, screenWidth, screenHeight);
                    g.setColor(colorWhite);
                    g.drawString("第" + (gameData.dayCount / 7 + 1) + "周",
                            screenWidth / 2, screenHeight / 2, Graphics.TOP | Graphics.HCENTER);
                    Thread.sleep(80);
                    introPause++;
                }
                else {
                    // The room is then drawn under bars 28 - introFrame pixels tall: 11 at
                    // introFrame 17, one less each frame, and nothing from introFrame 28 on, so
                    // the bars open onto the room.
                    drawHomeBackground(g);       // 转场图像准备
                    drawMessageBackground(g);          // 转场图像准备
                    for (int j = 0; j < 16; j++) {
                        g.fillRect(0, j*16, screenWidth, 28-introFrame);
                    }
                    Thread.sleep(80);
                    introFrame++;
                }
            }
            else{
                // Reached at introFrame 33. Resetting both counters lets the next week play the
                // whole sequence again.
                introFrame = 0;         // 转场动画结束
                introPause = 0;
                // Week 13 and beyond (day counter 84 or more) sets endingReached.
                if (((gameData.dayCount / 7 + 1) >= 13)) {
                    endingReached = true;
                }
                drawHomeBackground(g);
                drawMessageBackground(g);
                drawHeader = false;
                paused = false;
                menuCursor = rootIndex;
                // Moving to stateHome stops state -1 from being painted, and raising maxWeek to
                // the current week keeps drawWeekHeader from starting the transition again.
                setScene(stateHome);

                maxWeek = (gameData.dayCount / 7 + 1);

                // dayCount / 7 is the number of finished weeks. These special messages appear at
                // the start of weeks 3, 6, 9 and 12.
                if (gameData.dayCount / 7 == 2) {
                    setMessage("距上次听到魔王复活的预言后，已经两周了……我要加紧锻炼才是。");
                }
                else if (gameData.dayCount / 7 == 5) {
                    setMessage("不知不觉，1个半月过去了。我变强了些吧？");
                }
                else if (gameData.dayCount / 7 == 8) {
                    setMessage("还有1个月就是最终的决战了……时间过的太快了。");
                }
                else if (gameData.dayCount / 7 == 11) {
                    setMessage("最后一周了！我一定要……保卫我的家园！");
                }
                else {
                    setMessage("新的一周开始了,加油啊!");
                }
            }
        }
        catch (Exception ex){}

    }

    void drawMessageBox(Graphics g) {
        // Draws the 107 by 73 panel at (37, 72) and lays the message on an eight-character grid
        // that starts 8 pixels inside it.
        drawFrame(g, 37, 72, 107, 73);
        drawTextWithFont(g, messageText, false, smallFont,
                8, 44, 72+8);
    }

    /* *** 显示文字信息 *** */
    public void setMessage(String s) {
        // keyPressed clears it on the next key. While it is set, paint draws only this box.
        messageText = s;
        repaint();
    }

    void drawTextWithFont(Graphics g, String s, boolean cursor, Font font, int charCount,
              int x, int y) {
        // Places each character on a fixed grid instead of measuring the string. Each cell is as
        // wide as "aa" in the given font and charCount cells make a row, so character k goes to
        // column k % charCount and row k / charCount; with charCount 8, character 10 lands in
        // column 2 of row 1.
        g.setColor(0);
        g.setFont(font);
        int stringHeight = font.getHeight();
        int offset = font.stringWidth("aa");

        // 逐字打印文字
        try {
            for (int k = 0; k < s.length(); k++) {
                g.drawString(s.substring(k, k+1),
                    x+offset*(k%charCount),
                    y+(k/charCount)*stringHeight,
                    Graphics.TOP | Graphics.LEFT);
            }
        }
        catch (Exception ex) { }
    }

    /* 绘制画面 */
    public void paint(Graphics g) {

        // A pending message replaces the whole frame: only its box is drawn over the previous
        // contents, and the week header is skipped.
        if (messageText != null) {
            try {
                drawMessageBox(g);
            }
            catch (Exception ex) { }
            return;
        }
        switch (state) {
            case stateBoot:
            case stateSplash:
                // Boot and splash share the first logo screen.
                g.setColor(colorWhite);
                g.fillRect(0, 0, screenWidth, screenHeight);
                // 画中央的Logo
                g.drawImage(carrierLogo, screenWidth / 2, screenHeight / 2,
                        Graphics.HCENTER | Graphics.VCENTER);
                break;
            case stateLogo:
                g.setColor(colorWhite);
                g.fillRect(0, 0, screenWidth, screenHeight);
                // 画中央的平台Logo
                g.drawImage(portalLogo, screenWidth / 2, screenHeight / 2,
                        Graphics.HCENTER | Graphics.VCENTER);
                break;
            case stateBriefing:
				introScene.paint(g);
                drawHeader = false;
                break;
            case stateMainMenu:      // 主菜单
                drawMainMenu(g);
                drawHeader = false;
                break;
            case stateNewGame:
                g.setClip(0, 0, screenWidth, screenHeight);
                // Entering stateNewGame resets the game data and opens the loading bar, so it
                // lasts only one paint.
                resetGame();
                loadFailed = false;
                break;
            case stateLoading:
                drawLoadingBar(g);
                break;           // 进度条
            case stateCredits:         // 游戏信息
                // The credits scroll one pixel per paint and restart from the top after 200
                // pixels.
                drawScrollingCredits(g, infoText, 200);
                break;
            case -1:
                drawWeekTransition(g);           // 周数
                break;
            case 0:      // 封面
				g.drawImage(coverImage,0,0,
						   Graphics.TOP|Graphics.LEFT);
                break;
            case stateTown:      // 所有城镇
                drawTownMenu(g);
                        drawHeader = true;
                break;
            case stateHome:      // My Room
                homeScene.paint(g);
                drawHeader = true;
                break;
            case stateShop:
                shopScene.paint(g);
                drawHeader = true;
                break;
            case stateCasino:          // 赌场
                casinoScene.paint(g);
                drawHeader = true;
                break;
            case stateFortune:          // 占卜屋
              fortuneScene.paint(g);
              drawHeader = true;
              break;
            case stateOutOfTown:
              outOfTownScene.paint(g);
              drawHeader = true;
              break;
            case stateTrainingHall:
                trainingScene.paint(g);
                drawHeader = true;
                break;
            case stateAcademy:
                academyScene.paint(g);
                drawHeader = true;
                break;
            case stateWorkshop:
                workshopScene.draw(g);
                drawHeader = true;
                break;
            case stateGuild:         // 工会
                guildScene.paint(g);
                drawHeader = true;
                break;
            case 99:
                resultScene.paint(g);
            default:
                break;
        }
        // Called after every screen. drawWeekHeader returns early unless a game exists, the state
        // is not the cover and drawHeader is set, and it may start the week transition instead of
        // drawing.
        drawWeekHeader(g);
    }

    /**
     * 读档
     */
    public void loadGame() {
        // Each save slot uses two record stores. The role store holds the character data and the
        // sense store holds only dayCount, the day counter. Both names must match those used in
        // saveGame and markSaveCorrupt.
        String roleRecordName = "jpm_role_" + saveSlot;
        String senseRecordName = "jpm_sense_" + saveSlot;
        RecordStore roleData = null;
        RecordStore senseData = null;
        try {
            int readId = 1;
            // With createIfNecessary false, a slot that was never saved throws here. Any failure,
            // including a short or overwritten record that runs out during a read, ends in the
            // catch, which sets loadFailed and closes the stores.
            roleData = RecordStore.openRecordStore(roleRecordName, false);
            senseData = RecordStore.openRecordStore(senseRecordName, false);

            // Only record 1 of each store is used.
            byte[] data = roleData.getRecord(readId);
            ByteArrayInputStream bis = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bis);

            // Layout of the role record: money; the int arrays skillPoints, affection and
            // itemCounts; the boolean arrays firstMeeting, eventFlags and taskCompleted; four
            // ints; then two padding ints. Array lengths are not stored, so they come from the
            // GameState in use and must equal the lengths at save time.
            gameData.money = dis.readInt();

            for (int j = 0; j < gameData.skillPoints.length; j++) {
                gameData.skillPoints[j] = dis.readInt();
            }
            for (int j = 0; j < gameData.affection.length; j++) {
                gameData.affection[j] = dis.readInt();
            }
            for (int j = 0; j < gameData.itemCounts.length; j++) {
                gameData.itemCounts[j] = dis.readInt();
            }
            for (int j = 0; j < gameData.firstMeeting.length; j++) {
                gameData.firstMeeting[j] = dis.readBoolean();
            }
            for (int j = 0; j < gameData.eventFlags.length; j++) {
                gameData.eventFlags[j] = dis.readBoolean();
            }
            for (int j = 0; j < gameData.taskCompleted.length; j++) {
                gameData.taskCompleted[j] = dis.readBoolean();
            }
            gameData.income = dis.readInt();
            gameData.job = dis.readInt();
            gameData.portrait = dis.readInt();
            gameData.currentTask = dis.readInt();
            // These two ints are the two zero placeholders that saveGame writes after
            // currentTask. They are read and dropped only to keep the stream aligned, so the read
            // order here must match the write order in saveGame field for field.
            dis.readInt();
            dis.readInt();

            byte[] data2 = senseData.getRecord(readId);
            ByteArrayInputStream bis2 = new ByteArrayInputStream(data2);
            DataInputStream dis2 = new DataInputStream(bis2);
            gameData.dayCount = dis2.readInt();

            dis2.close(); bis2.close();
            roleData.closeRecordStore();
            senseData.closeRecordStore();
        }
        catch (Exception ex) {
            // Fields read before the failure stay in gameData; loadOrStartGame replaces the whole
            // object after a failure.
            loadFailed = true;
            try { roleData.closeRecordStore(); } catch (Exception e) { }
            try { senseData.closeRecordStore(); } catch (Exception e) { }
        }
    }

    /*
    存档
     */
    public void saveGame() {
        // Clamping first keeps out-of-range values out of the record.
        clampGameData();
        String roleRecordName = "jpm_role_" + saveSlot;
        String senseRecordName = "jpm_sense_" + saveSlot;
        RecordStore roleData = null;
        RecordStore senseData = null;
        try {
            int writeId = 1;

            // Opening with createIfNecessary true creates both stores on the first save of a slot.
            roleData = RecordStore.openRecordStore(roleRecordName, true);
            senseData = RecordStore.openRecordStore(senseRecordName, true);

            ByteArrayOutputStream os = new ByteArrayOutputStream();
            DataOutputStream ds = new DataOutputStream(os);

            ds.writeInt(gameData.money);
            for (int j = 0; j < gameData.skillPoints.length; j++) {
                ds.writeInt(gameData.skillPoints[j]);
            }
            for (int j = 0; j < gameData.affection.length; j++) {
                ds.writeInt(gameData.affection[j]);
            }
            for (int j = 0; j < gameData.itemCounts.length; j++) {
                ds.writeInt(gameData.itemCounts[j]);
            }
            for (int j = 0; j < gameData.firstMeeting.length; j++) {
                ds.writeBoolean(gameData.firstMeeting[j]);
            }
            for (int j = 0; j < gameData.eventFlags.length; j++) {
                ds.writeBoolean(gameData.eventFlags[j]);
            }
            for (int j = 0; j < gameData.taskCompleted.length; j++) {
                ds.writeBoolean(gameData.taskCompleted[j]);
            }
            ds.writeInt(gameData.income);
            ds.writeInt(gameData.job);
            ds.writeInt(gameData.portrait);
            ds.writeInt(gameData.currentTask);
            ds.writeInt(0);
            ds.writeInt(0);

            byte[] data = os.toByteArray();

            // Only record 1 is kept. An existing record is overwritten, and an empty store gets
            // one added; the first record added to a new store gets id 1, which is the id loadGame
            // reads.
            if (roleData.getNumRecords() != 0) {
                roleData.setRecord(writeId, data, 0, data.length);
            }
            else {
                roleData.addRecord(data, 0, data.length);
            }
            ds.close(); os.close();
            roleData.closeRecordStore();

            ByteArrayOutputStream os2 = new ByteArrayOutputStream();
            DataOutputStream ds2 = new DataOutputStream(os2);
            ds2.writeInt(gameData.dayCount);

            byte[] data2 = os2.toByteArray();
            if (senseData.getNumRecords() != 0) {
                senseData.setRecord(writeId, data2, 0, data2.length);
            }
            else {
                senseData.addRecord(data2, 0, data2.length);
            }
            ds2.close(); os2.close();
            senseData.closeRecordStore();
        }
        catch (Exception ex) {
            // On failure only the stores are closed, and the exception goes no further.
            try { roleData.closeRecordStore(); } catch (Exception e) { }
            try { senseData.closeRecordStore(); } catch (Exception e) { }
        }
    }

    public void startLoading(int n, int frames) {
        // Opens the loading bar: n becomes pendingAction and frames becomes the number of paints
        // until the bar is full. drawLoadingBar decides when the action runs.
        setScene(stateLoading);
        pendingAction = n;
        progressCount = 0;
        progressMax = frames;
        repaint();
    }

    /**
     * 读取存档并开始游戏
     * */
    public void loadOrStartGame() {
        // Both references are cleared and replaced together so the MIDlet and this canvas keep
        // sharing one GameState. Dropping the scenes stops any of them from keeping data from an
        // earlier game.
        MIDlet_Main.instance.gameData = null;
        gameData = null;
        endingReached = false;
        resetScene();
        MIDlet_Main.instance.gameData = new GameState();
        gameData = MIDlet_Main.instance.gameData;

        // loadGame fills the fresh object. maxWeek is then taken from the loaded day counter so
        // the week transition is not replayed for the week the save was made in.
        loadGame();
        drawHeader = true;
        maxWeek = (gameData.dayCount / 7 + 1);

        // On failure the partly filled object is replaced by a new one, and the loading bar with
        // action 1 leads to the briefing. On success play resumes in the room.
        if (loadFailed) {
            startLoading(1,15);
            MIDlet_Main.instance.gameData = null;
            MIDlet_Main.instance.gameData = new GameState();
            gameData = MIDlet_Main.instance.gameData;
        }
        else {
            setScene(stateHome);
            menuCursor = rootIndex;
        }
        gameStarted = true;
    }

    /**
     * 将存档标记为损坏并重新开始
     * */
    void markSaveCorrupt() {
        RecordStore roleData = null;
        RecordStore senseData = null;
        try {
            roleData = RecordStore.openRecordStore("jpm_role_" + saveSlot, true);
            senseData = RecordStore.openRecordStore("jpm_sense_" + saveSlot, true);
            // Overwrites record 1 of both stores with five bytes. The next loadGame reads money
            // from the first four bytes and runs out of data on the following int, so it fails and
            // a new game begins. If a store is new and empty, setRecord throws and the catch
            // closes both stores.
            byte[] e = new byte[] {'e', 'r', 'r', 'o', 'r'};
            roleData.setRecord(1, e, 0, e.length);
            senseData.setRecord(1, e, 0, e.length);
            roleData.closeRecordStore();
            senseData.closeRecordStore();
        }
        catch (Exception ex) {
            try { roleData.closeRecordStore(); } catch (Exception e) { }
            try { senseData.closeRecordStore(); } catch (Exception e) { }
        }
        // maxWeek 1 and day counter 0 match a new game in week 1.
        maxWeek = 1;
        // Throws if gameData is still null, as before any game was started. The caller catches it,
        // so loadOrStartGame is skipped in that case.
        gameData.dayCount = 0;
        loadFailed = true;
        loadOrStartGame();
    }


    protected void keyPressed(int keyCode) {
        // Checks run in this order: paused and the loading bar swallow every key, then a pending
        // message swallows exactly one key to close itself, and only after that does the key reach
        // the current screen.
        if (paused) { return; }
        if (state == stateLoading) { return; }

        if (messageText != null) {
            messageText = null;
            needsRedraw = true;
            return;
        }

        switch (state) {
            case 0:
                // With sound on, the cover loops here until playMusic has created a player or
                // recorded a requested track, and only then opens the main menu.
                if(soundEnabled){
                    while(player == null && requestedMusicId == -1){
                    }
                }
                setScene(stateMainMenu);
                // The cover and both logos are released and never reloaded, so the states that
                // draw them must not be painted after this.
                coverImage = null;
                carrierLogo = null;
                portalLogo = null;
                System.gc();        // 垃圾回收
                break;
			case stateBriefing:
				introScene.advance(keyCode);
				break;
            case stateHome:
                homeScene.onKey( keyCode);
                break;
            case stateShop:
              shopScene.handleKey(keyCode);
              break;
            case stateCasino:
                casinoScene.onKey(keyCode);
                break;
            case stateFortune:
                fortuneScene.handleKey(keyCode);
                break;
            case stateOutOfTown:
                outOfTownScene.advance(keyCode);
                break;
            case stateTrainingHall:
                trainingScene.handleKey(keyCode);
                break;
            case stateAcademy:
                academyScene.handleKey(keyCode);
                break;
            case stateWorkshop:
                workshopScene.handleKey(keyCode);
                break;
            case stateGuild:
                guildScene.handleKeyInput(keyCode);
                break;
            case stateCredits:
                // 左软键、右软键或确定键返回
                if (keyCode == -6 || keyCode == -7
                        || keyCode == -5) {
                    setScene(stateMainMenu);
                    creditsOffset = -1;
                }
                break;
            case stateMainMenu:
                if(soundEnabled){
                    while(player == null && requestedMusicId == -1){
                    }
                }
                handleMainMenuKey(keyCode);
                break;
            case stateTown:
                handleMenuKey(keyCode);
                break;
            case 99:
                resultScene.onStep(keyCode);
                break;
        }
    }

    /**
     * 为防止出现逻辑错误，边界生成处需要对每条数据进行合法性检查
     * */
    public void clampGameData() {

        // Ranges: money 0..99999 and item counts 0..99. The first three skill and affection
        // entries are limited to 0..100, so those arrays need at least three entries.
        if (gameData.money > 99999) gameData.money = 99999;
        if (gameData.money <= 0) gameData.money = 0;

        // Item counts of 99 or more become 99, and counts of zero or less become 0; for example,
        // 120 becomes 99 and -3 becomes 0.
        for (int j = 0; j < gameData.itemCounts.length; j++) {
            if (gameData.itemCounts[j] >= 99) gameData.itemCounts[j] = 99;
            if (gameData.itemCounts[j] <= 0) gameData.itemCounts[j] = 0;
        }
        for (int j = 0; j < 3; j++) {
            if (gameData.skillPoints[j] > 100) gameData.skillPoints[j] = 100;
            if (gameData.skillPoints[j] < 0) gameData.skillPoints[j] = 0;
            if (gameData.affection[j] > 100) gameData.affection[j] = 100;
            if (gameData.affection[j] <= 0) gameData.affection[j] = 0;
        }
    }
    /**
     * 城镇菜单按键处理
     */
    void handleMenuKey(int keyCode) {
        // The cursor moves and wraps over the nine town entries before the confirm check, so a
        // confirm key acts on the position just reached.
        menuCursor = wrapIndex(keyCode, menuCursor, townMenuItems.length);
        // 左软键或确定键
        if (keyCode == -6 || keyCode == -5) {
            // Each position opens the scene named at the same index of townMenuItems.
            switch (menuCursor) {
                case 0: setScene(stateHome); break;
                case 1: setScene(stateTrainingHall); break;
                case 2: setScene(stateAcademy); break;
                case 3: setScene(stateWorkshop); break;
                case 4: setScene(stateGuild); break;
                case 5: setScene(stateShop); break;
                case 6: setScene(stateCasino); break;
                case 7: setScene(stateFortune); break;
                case 8: setScene(stateOutOfTown);
            }
            // 设置新界面后重置光标位置
            menuCursor = rootIndex;
        }
    }
    /* 处理游戏主界面选项事件 */
    void handleMainMenuKey(int keyCode) {
        // Same wrapping as the town menu, over the five main menu entries.
        menuCursor = wrapIndex(keyCode, menuCursor, mainMenuItems.length);
        // 左软键或确定键
        if (keyCode == -6 || keyCode == -5) {
            switch (menuCursor) {
                case 0:
                    try {
                        markSaveCorrupt();
                    }
                    catch (Exception ex) { }
                    // Setting state directly after markSaveCorrupt replaces the loading scene it
                    // may have opened. The next paint (stateNewGame) runs resetGame, which starts a
                    // fresh loading bar.
                    state = stateNewGame;
                    menuCursor = rootIndex;
                    break;
                case 1:
                    // After a failed load, state is first set to stateNewGame. If no game has
                    // started, loadOrStartGame then tries the slot again and sets its own state;
                    // otherwise the running game resumes in the room.
                    if (loadFailed) {
                        state = stateNewGame;
                        menuCursor = rootIndex;
                    }
                    if (!gameStarted) loadOrStartGame();
                    else {
                        menuCursor = rootIndex;
                        setScene(stateHome);
                    }
                    break;
                case 2:
                    setScene(stateCredits);
                    break;
                case 3:
                    // Clearing currentMusicId stops playMusic from skipping track 1 as already
                    // playing; with sound now off, playMusic closes the player instead. The label
                    // changes on the next drawMainMenu.
                    soundEnabled = !soundEnabled;
                    currentMusicId = -1;
                    playMusic(1, true);
                    break;
                case 4:
                    MIDlet_Main.exit();
            }
        }
    }

    /**
     * 绘制顶部的周数和星期
     */
    public void drawWeekHeader(Graphics g) {
        if (gameData == null || (state == 0) ||
            (gameData == null || !drawHeader)) return;
        // When the day counter has moved into a week beyond maxWeek, dayCount is snapped back to
        // the first day of that week, for example 16 becomes 14. The week transition (state -1)
        // then runs instead of the header. maxWeek is raised only as the transition ends, so it
        // fires once per new week.
        if ((gameData.dayCount / 7 + 1) > maxWeek) {
            gameData.dayCount = (gameData.dayCount / 7) * 7;
            resetScene();
            setScene(-1);
            return;
        }
        // Only the top 20 pixels are drawn.
        g.setClip(0, 0, screenWidth, 20);
        // colorStep grows by one per call and is added to colorValue, so brightness runs 3, 6, 10,
        // 15 and so on. The 22nd call pushes it to 276, past 255, which resets it and moves to the
        // next of seven phases: red, yellow, green, cyan, blue, magenta, grey, then red again.
        colorStep += 1;
        colorValue += colorStep;
        if (colorValue > 255) {
            colorPhase += 1 ;
            colorValue = 1;
            colorStep = 1;
            colorPhase %= 7;
        }
        if (colorPhase == 0) {
            g.setColor(colorValue, 0, 0);
        }
        if (colorPhase == 1) {
            g.setColor(colorValue, colorValue, 0);
        }
        if (colorPhase == 2) {
            g.setColor(0, colorValue, 0);
        }
        if (colorPhase == 3) {
            g.setColor(0, colorValue, colorValue);
        }
        if (colorPhase == 4) {
            g.setColor(0, 0, colorValue);
        }
        if (colorPhase == 5) {
            g.setColor(colorValue, 0, colorValue);
        }
        if (colorPhase == 6) {
            g.setColor(colorValue, colorValue, colorValue);
        }
        g.setFont(smallFont);

        int weekCounts = (int)(gameData.dayCount/7) +1;
        g.drawString("第" + (weekCounts) + "周",
        8,
        4,
        Graphics.TOP | Graphics.LEFT);

        String[] weekdayLabels =
            {"星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期日"};

        // The day counter maps to week dayCount / 7 + 1 and weekday dayCount % 7. For example,
        // 15 gives week 3 and weekday index 1.
        int weekIndex = gameData.dayCount % 7;
        // Index 0 is Monday and 6 is Sunday.
        g.drawString(weekdayLabels[weekIndex],
        140,
        4,
        Graphics.TOP | Graphics.LEFT);
    }

    /* 重置游戏数据用 */
    void resetGame() {
        // Starts a new game in slot 1 without reading storage. Scenes and state are replaced, and
        // gameStarted is set so the menu's load entry resumes instead of loading. The loading bar
        // with action 1 then leads into the briefing.
        MIDlet_Main.instance.gameData = null;
        gameData = null;
        resetScene();
        Runtime.getRuntime().gc();
        saveSlot = 1;
        MIDlet_Main.instance.gameData = new GameState();
        gameData = MIDlet_Main.instance.gameData;
        gameStarted = true;
        startLoading(1, 20);
    }

    /* 读档进度条显示 */
    void drawLoadingBar(Graphics g) {
        try {
            drawHeader = false;
            paused = true;
            g.setClip(20, 75, 137, 56);
            // Each paint adds one step, and the fill width x is progressCount * 100 / progressMax
            // pixels of the 105-pixel track. With 20 frames, the action runs from the 4th paint (x
            // = 20), and the bar finishes on the 21st paint (2100 / 20 = 105). With 15 frames,
            // these are the 3rd and 16th paints.
            progressCount++;
            int x = progressCount*100/progressMax;
            g.setColor(colorBlueBar);     // 蓝色底色
            g.fillRect(20, 75, 136, 55);
            g.setColor(0);
            g.drawRect(20, 75, 136, 55);
            g.drawString("加载中.....", 40, 88,
                    Graphics.TOP | Graphics.LEFT);
            // 进度条
            g.setColor(colorProgressBack);
            g.fillRect(38, 105, 105, 6);
            g.setColor(colorProgressFill);
            g.fillRect(38, 105, x, 6);
            g.setColor(0);
            g.drawRect(38, 105, 105, 6);
            // Action 1 builds the briefing scene only while introScene is null; action 8 loads the
            // saved game.
            if (x >= 20) {
                switch (pendingAction) {
                    case 1:
                        if (introScene == null) {
                            resetScene();
                            introScene = new BriefingScreen(this);
                        }
                        break;
                    case 8:
                        loadOrStartGame();
                        break;
                }
            }
            // When the bar is full, action 1 switches to the briefing and the counters are
            // cleared. Clearing paused releases the keys blocked since the first bar paint.
            // Progress advances only when paint runs, which run's timer triggers every 128 ms.
            if (x > 100) {
                switch (pendingAction) {
                    case 1: setScene(stateBriefing); break;
                }
                pendingAction = 0;
                progressCount = 0;
                progressMax = 0;
                repaint();      // 通知系统重绘
                paused = false;
            }
        }
        catch (Exception ex) { }
    }

    /* 切换界面，按需创建场景
     */
    public void setScene(int gameState) {
        // previousState keeps the state being left. Scene objects are created on first entry and
        // then reused, so a scene keeps its progress across visits until resetScene or the week
        // transition drops it. Entering the cover starts track 3 and entering the main menu starts
        // track 1; playMusic ignores a request for the track already playing.
        needsRedraw = true;
        previousState = state;
        state = gameState;

        switch (state) {
			case stateBriefing:
				if(introScene == null) introScene = new BriefingScreen(this);
				break;
            case 0:
                playMusic(3, true);
                break;
            case stateHome:
                if (homeScene == null) {
                    homeScene = new StatusDialog(this);
                }
                break;
            case stateMainMenu:
                playMusic(1, true);
                break;
            case stateShop:
                if (shopScene == null)
                    shopScene = new ShopScreen(this);
                break;
            case stateCasino:
                if (casinoScene == null)
                    casinoScene = new GambleScreen(this);
                break;
            case stateFortune:
                if (fortuneScene == null)
                    fortuneScene = new FortuneScreen(this);
                break;
            case stateOutOfTown:
              if (outOfTownScene == null)
                outOfTownScene = new QuestScreen(this);
              break;
            case stateTrainingHall:
                if (trainingScene == null)
                    trainingScene = new DialogScene(this);
                break;
            case stateAcademy:
                if (academyScene == null) {
                    academyScene = new DialogScreen(this);
                }
                break;
            case stateWorkshop:
                if (workshopScene == null) {
                    workshopScene = new StoryScreen(this);
                }
                break;
            case stateGuild:
                if (guildScene == null) {
                    guildScene = new QuestBoard(this);
                }
                break;
        }
    }

    /**
     * 参数：1. 操作键；2. 所在的选项值；3. 选项的个数
     */
    public int wrapIndex(int key, int cursor, int limit) {
        // 上方向键
        if (key == -1) {
            // Adding limit before the modulo keeps the result non-negative: with 5 entries, up
            // from 0 gives (0 - 1 + 5) % 5 = 4, and down from 4 gives 5 % 5 = 0. Key code -1 is up
            // and -2 is down; any other key returns cursor % limit, which leaves an in-range
            // cursor unchanged.
            cursor--;
            cursor += limit;
        }
        // 下方向键
        if (key == -2) {
            cursor++;
        }
        return cursor % limit;
    }

    /* 推进一天 */
    public void advanceDay() {
        // One day passes: the day counter goes up by one and income is added to money. Money is
        // clamped only when the game is saved.
        gameData.dayCount += 1;
        gameData.money += gameData.income;
    }

    /* 设置使用概率随机的if判定条件 */
    public boolean randomChance(int percent) {
        // randomPercent returns a remainder of division by 100, so randomChance(30) is true for
        // values 0 to 29 and randomChance(0) is true for no value from 0 to 99.
        return randomPercent() < percent;
    }

    /* 返回随机数的方法，供其他函数调用 */
    public int randomPercent() {
        // Each call builds a new generator seeded with the current time in milliseconds.
        Random r = new Random();
        r.setSeed(System.currentTimeMillis());
        return Math.abs(r.nextInt())%100;
    }

    /* 滚动显示游戏信息 */
    void drawScrollingCredits(Graphics g, String[] lines, int end) {
        g.setColor(0x214ed0);       // 信息滚动画面
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.setColor(0x6dcff6);
        g.setFont(largeFont);
        // The offset goes up by one per paint, and each line sits lineHeight below the previous
        // one, moved up by the offset. At end the offset returns to -1, so the text jumps back one
        // pixel below its rest position and the scroll repeats.
        creditsOffset++;
        if (creditsOffset == end) {
            creditsOffset = -1;
        }
			for (int j = 0; j < lines.length; j++) {
            g.drawString(lines[j],
                    8,
                    j*lineHeight - creditsOffset,
                    Graphics.TOP | Graphics.LEFT);
        }

    }

    public String[] getAvailableNames() {
		String[] temp = null;
		int n = 0;
        // Two passes over the first six item counts: the first counts positive entries to size the
        // array, and the second copies the matching names from MIDlet_Main.itemNames in index
        // order. For counts 0, 2, 0, 1, 0, 0 the result holds the names at indexes 1 and 3. With
        // no positive count the result is null, not an empty array. itemCounts and itemNames need
        // at least six entries.
        for (int j = 0; j < 6; j++) {
            if (gameData.itemCounts[j] > 0) {
                n++;
            }
        }
        if (n > 0) {
			temp = new String[n];
            int src = 0;
            for (int j = 0; j < 6; j++) {
                if (gameData.itemCounts[j] > 0) {
                    temp[src] = MIDlet_Main.itemNames[j];
                    src++;
                }
            }
        }
		return temp;
    }


	public void drawAnimatedCharacter(Graphics g) {
		// A ten-frame cycle, advanced before drawing, with one frame per paint. Frames 0 to 3 show
		// the four images at different positions, frames 4 to 7 keep the last image and move it
		// between y 123 and 122, and frames 8 and 9 draw nothing.
		charFrame += 1;
		charFrame %= 10;
		switch(charFrame){
			case 0: g.drawImage(goodImages[0],139,169,
                                Graphics.TOP | Graphics.LEFT);
				break;
			case 1: g.drawImage(goodImages[1],128,158,
                                Graphics.TOP | Graphics.LEFT);
				break;
			case 2: g.drawImage(goodImages[2],124,139,
                                Graphics.TOP | Graphics.LEFT);
				break;
			case 3: g.drawImage(goodImages[3],136,123,
                                Graphics.TOP | Graphics.LEFT);
			    break;
			case 4: g.drawImage(goodImages[3],136,123,
                                Graphics.TOP | Graphics.LEFT);
			    break;
			case 5: g.drawImage(goodImages[3],136,122,
                                Graphics.TOP | Graphics.LEFT);
			    break;
			case 6: g.drawImage(goodImages[3],136,123,
                                Graphics.TOP | Graphics.LEFT);
			    break;
			case 7: g.drawImage(goodImages[3],136,122,
                                Graphics.TOP | Graphics.LEFT);
			    break;
			default:
				break;
		}
	}

    /* 城镇菜单 */
    void drawTownMenu(Graphics g) {
        int width = screenWidth;
        int height = screenHeight;
        g.setClip(0, 0, width, height);
        g.drawImage(menuBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
        g.setColor(0);
        g.setFont(largeFont);
        int stringHeightInList = 28;
        try {
            // The highlight image is centred one pixel above the cursor's row. Rows start 28
            // pixels down and sit lineHeight + 1 apart.
            g.drawImage(selectionImage,
                width / 2,
                stringHeightInList - 1 + menuCursor * (lineHeight + 1),
                Graphics.TOP | Graphics.HCENTER);

            for (int h = 0; h < townMenuItems.length; h++) {
                g.drawString(townMenuItems[h],
                             width / 2,
                             stringHeightInList + h * (lineHeight + 1),
                             Graphics.TOP | Graphics.HCENTER);
            }
        }
        catch (Exception ex) {

        }
    }

    /* 带头像的对话文字，超过宽度自动换行 */
    public void drawDialogText(Graphics g, int speaker, String s) {
        int x = 54;
        int y = 153;
        g.setColor(colorWhite);
        Font font = smallFont;
        g.setFont(font);
        // Speaker codes choose the layout. -1 is grey text at x 34 and -2 red text at x 34; -3 is
        // white text near the top at (22, 32). Codes 0 to 5 show the hero portrait on the left
        // with text at x 54, and 6 or more show portrait number speaker on the right with text at
        // x 12. Numbers above 12 fall outside headImages.
        if (speaker == -1) {
            x = 34;
            g.setColor(colorGreyLight);
        }
        if (speaker == -2) {
            x = 34;
            y = 153;
            g.setColor(colorRed);
        }
        if (speaker == -3) {
            x = 22;
            y = 32;
        }
        // Speakers 0-5 all show the hero portrait that gameData.portrait picks. headImages
        // has 13 entries, so portrait must stay within 0..12 whenever this is drawn.
        if (speaker >= 0 && speaker <= 5) {
            g.drawImage(headImages[gameData.portrait], 8, 148,
                        Graphics.LEFT | Graphics.TOP);
        }
        if (speaker >= 6) {
            g.drawImage(headImages[speaker], 128, 148,
                        Graphics.LEFT | Graphics.TOP);
            x = 12;
            y = 153;
        }
        int stringHeight = font.getHeight();
        int row = 0;
        int start = 0;
        int end = 1;
        // Greedy wrap at 115 pixels: end grows one character at a time. When s from start to end
        // is wider than 115, everything before the last character is drawn as a row and the scan
        // restarts at that character. With 12-pixel characters, nine fit (108) and the tenth (120)
        // breaks the row. After the loop end is s.length() + 1, so the final call draws the rest
        // of the string.
        for (; end <= s.length(); end++) {
            if (font.stringWidth(s.substring(start, end)) > 115) {
                String line = s.substring(start, end - 1);
                start = end - 1;
                end = start;
                g.drawString(line, x, y + row * stringHeight,
                             Graphics.LEFT | Graphics.TOP);
                row++;
            }
        }
        g.drawString(s.substring(start, end - 1), x, y + row * stringHeight,
                     Graphics.LEFT | Graphics.TOP);
    }

    public void drawAnimatedBackground(Graphics g, Image imgBackground, Image sprite) {
        g.drawImage(imgBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
        drawMessageBackground(g);
        // bgFrame cycles from 0 to 14 and the sprite is drawn only while it equals 10, one paint
        // in fifteen.
        if (bgFrame%15 == 10){
            g.drawImage(sprite, 62, 45, Graphics.TOP | Graphics.LEFT);
        }
        bgFrame++;
        bgFrame = bgFrame%15;
    }

    public void drawMessageBackground(Graphics g) {
        // The message panel starts at y 140, under the dialog portraits at y 148 and the text from
        // y 153.
        g.drawImage(msgBackground, 0,
			140,
                	Graphics.TOP | Graphics.LEFT);
    }

    public void drawHomeBackground(Graphics g) {
        g.drawImage(homeImage, 0, 0,
                    Graphics.TOP | Graphics.LEFT);
    }

    /* 绘制对话框 */
    public void drawDialog(Graphics g, String s) {
        // Same panel and eight-character grid as drawMessageBox. drawWrappedText draws with
        // smallFont, which drawFrame has just set on g.
        drawFrame(g, 37, 72, 107, 73);
        drawWrappedText(g, s, 8, 44, 72+8);
    }

    /* 3. 选项框体绘制 */
    public void drawOptionListWithSide(Graphics g, int cursor, String[] elements) {
        // Single centred column with both soft-key images.
        drawOptionListWithButtons(g, cursor, elements, null, 2);
    }

    /* 3. 选项框体绘制 */
    public void drawOptionList(Graphics g, int cursor,                                        // 选项菜单
        String[] left, String[] right) {
        drawOptionListWithButtons(g, cursor, left, right, 2);
    }

    /**
     * 所有列表选项程序:图像、选中框、按键图标
     */
    public void drawOptionListWithButtons(Graphics g, int cursor, String[] leftKey,
        String[] rightKey, int buttons) {
        g.setClip(0, 0, screenWidth, screenHeight);
        // The box is 100 pixels wide, one row taller than its entries and centred on screen. For
        // example, five entries with lineHeight 14 on a 176 by 208 screen give an 84-pixel box at
        // (38, 62), with text rows starting at y 70.
        int rows = leftKey.length + 1;
        int listHeight = rows * lineHeight;
        int width = 100;
        int left = (screenWidth - width) / 2;
        int top = (screenHeight - listHeight) / 2;
        int borderWidth = 8;
        int simpleStart = left + borderWidth;
        int stringHeightInList = top + lineHeight / 2 + 1;
        drawFrame(g, left, top, width, listHeight);
        // 以下是对选项菜单的绘制
        if (cursor != -1) {
            g.drawImage(selectionImage, screenWidth / 2, stringHeightInList + cursor*lineHeight - 3, Graphics.TOP | Graphics.HCENTER);
            if (rightKey == null) {
                // 居中选项条目
                for (int h = 0; h < leftKey.length; h++) {
                    g.drawString(leftKey[h],
                                 screenWidth / 2,
                                 stringHeightInList + h * lineHeight,
                                 Graphics.TOP | Graphics.HCENTER);
                }
            }
            else {
                for (int h = 0; h < leftKey.length; h++) {
                    g.drawString(leftKey[h],
                                 screenWidth / 2-32,
                                 stringHeightInList + h * lineHeight,
                                 Graphics.TOP | Graphics.LEFT);
                }
                // 右侧选项条目
                for (int h = 0; h < rightKey.length; h++) {
                    g.drawString(rightKey[h],
                                 screenWidth / 2+32,
                                 stringHeightInList + h * lineHeight,
                                 Graphics.TOP | Graphics.RIGHT);
                }
            }
        }
        else {
            for (int h = 0; h < leftKey.length; h++) {
                g.drawString(leftKey[h],
                             simpleStart,
                             stringHeightInList + h * lineHeight,
                             Graphics.TOP | Graphics.LEFT);
            }
        }
        // buttons 2 draws both soft-key images, 1 only OK and 0 only cancel; any other value draws
        // neither.
        if (buttons == 2) { drawSoftKeys(g); }
        if (buttons == 1) { drawOkButton(g); }
        if (buttons == 0) { drawCancelButton(g); }
    }

    void drawMainMenu(Graphics g) {
        int width = screenWidth;
        int height = screenHeight;
        g.setClip(0, 0, width, height);
        // The sound label is rebuilt on every draw, so a toggle of soundEnabled shows on the next
        // paint. buttons 1 shows only the OK image.
        if (!soundEnabled) {
            soundLabel = "声音　关";
        }
        else {
            soundLabel = "声音　开";
        }
        mainMenuItems[3] = soundLabel;
        try {
            g.drawImage(menuBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
            drawOptionListWithButtons(g, menuCursor, mainMenuItems, null, 1);
        }

        catch (Exception ex) {
        }
    }

    /* 绘制三层边框的面板 */
    public void drawFrame(Graphics g, int x, int y, int borderWidth, int height) {
        // Three nested fills: the dark outer rectangle, then insets of 2 and 4 pixels on each
        // side, leaving a 2-pixel dark edge and a 2-pixel middle band around the light centre. The
        // third parameter is the panel's full width. Black and smallFont are left selected for the
        // text drawn next.
        g.setColor(colorDarkBorder);
        g.fillRect(x, y, borderWidth, height);
        g.setColor(colorBorderMid);
        g.fillRect(x+2, y+2, borderWidth-4, height-4);
        g.setColor(colorPanelLight);
        g.fillRect(x+4, y+4, borderWidth-8, height-8);       // 中间画框
        g.setColor(0);
        g.setFont(smallFont);
    }

    /* 支持多行换行输出的文字格式 */
    void drawWrappedText(Graphics g, String s, int charCount,
                int x, int y) {
        g.setColor(0);
        int stringHeight = smallFont.getHeight();
        // Same fixed grid as drawTextWithFont, but it always measures with smallFont and does not
        // set the font on g itself.
        int offset = smallFont.stringWidth("aa");

        // 逐字打印文字
        try {
            for (int k = 0; k < s.length(); k++) {
                g.drawString(s.substring(k, k+1),
                    x+offset*(k%charCount),
                    y+(k/charCount)*stringHeight,
                    Graphics.TOP | Graphics.LEFT);
            }
        }
        catch (Exception ex) { }
    }

    public void drawCancelButton(Graphics g) {
        g.drawImage(cancelImage, screenWidth - 1, screenHeight - 1,
                    Graphics.BOTTOM | Graphics.RIGHT);
    }

    public void drawOkButton(Graphics g) {
        g.drawImage(okImage, 1, screenHeight - 1,
                    Graphics.BOTTOM | Graphics.LEFT);
    }

    /**
     * The OK image sits bottom-left and the cancel image bottom-right, each one pixel in from the
     * edges.
     */
    public void drawSoftKeys(Graphics g) {
        drawOkButton(g);
        drawCancelButton(g);
    }

    /*
     * 背景音乐控制函数
     * */
    public void playMusic(int trackId, boolean loop) {
        // With sound off, any player is closed and currentMusicId is cleared, so turning sound
        // back on starts music again.
        if (!soundEnabled) {
            if (player != null) {
                player.close();
                player = null;
            }
            currentMusicId = -1;
            return;
        }
        // A request for the track already playing is ignored, so repeated setScene calls do not
        // restart it.
        if (currentMusicId == trackId) return;
        // Keys stay blocked while the old player closes and the new one is created.
        paused = true;
        if (player != null)
        {                // Audio Player控件是否为空
            player.close();
            player = null;          // 置空，方便进行播放
        }
        try {
            InputStream auInputStream = null;
            String musicFile = new String();
            // Ids 0 to 3 each select one MIDI resource.
            switch (trackId) {
                case 0:
                    musicFile = new String("/res/goodend.mid");
                    break;
                case 1:
                    musicFile = new String("/res/demo.mid"); // 载入音乐文件
                    break;
                case 2:
                    musicFile = new String("/res/badend.mid");
                    break;
                case 3:
                    musicFile = new String("/res/menu.mid");
                    break;
                case -1:
                    return;
            }
            auInputStream = this.getClass().
                      getResourceAsStream(musicFile);
						// 通过getClass()方法得到inputStream
            if (player != null) {
                player.close();
            }
            player = Manager.createPlayer(auInputStream, "audio/midi");
            if (loop) {
                // A loop count of -1 repeats the track without end.
                player.setLoopCount(-1);        // -1代表无限循环
            }
            player.start();                 // 启动播放器的播放
        }
        catch (Exception ex) {/* Do Nothing*/ }
        // The ids are recorded even when creating or starting the player failed, so the same track
        // is not tried again until another id is requested or currentMusicId is cleared.
        paused = false;
        requestedMusicId = trackId;
        loopMusic = loop;
        currentMusicId = trackId;               // 标记正在播放的音乐id
    }

    protected void hideNotify() {
        // Stopping on hide and starting on show pauses the music while something else covers the
        // canvas, and resumes it afterwards.
        try {
            if (player != null) { player.stop(); }
        }
        catch (Exception ex) { }
    }

    protected void showNotify() {
        try {
            if (player != null) { player.start(); }
        }
        catch (Exception ex) { }
    }

    void resetScene() {
        // Drops all eleven scene references so setScene builds each one anew on next entry; the gc
        // call asks the runtime to reclaim them.
        introScene = null;
        resultScene = null;
        shopScene = null;
        casinoScene = null;
        trainingScene = null;
        academyScene = null;
        workshopScene = null;
        guildScene = null;
        homeScene = null;
        fortuneScene = null;
        outOfTownScene = null;
        Runtime.getRuntime().gc();
    }

}
