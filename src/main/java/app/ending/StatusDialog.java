/*
 * Drives the home screen as a numeric state machine. onKey advances or branches the state, paint
 * draws it, and states without a paint case fall back to the menu at state 1. The constructor
 * picks the mode from game.endingReached and fills either the menu messages or the ending
 * narration. Menu choices change gameData directly, and refreshStatus rebuilds the display strings
 * from it after each confirm. close() chooses the next scene from the mode and the selected
 * character and drops game.homeScene.
 */
package app.ending;

import javax.microedition.lcdui.Graphics;

import sample.GameCanvas;

/**
 * Menu dialog driven by a numeric state. Before week 13 it runs the home menu. In week 13
 * it plays the message chain 200..208, asks for a character and leaves through
 * close().
 */
public class StatusDialog {
  GameCanvas game = null;
  /**
   * Set only by the choice at state 205. While it stays -1, close() in the ending mode matches no
   * case and sets no scene.
   */
  int selectedIndex = -1;

  int state = 0;
  int cursor = 0;
  /**
   * Parallel to messages and read by drawMessage. Each value goes to drawDialogText as its first
   * argument.
   */
  int[] speakers = null;
  String[] messages = null;

  String[] menuItems = { "出去走走", "在家休息", "使用道具", "查看属性", "回主菜单" };
  String[] statusLines = new String[6];
  String[] detailLines = new String[3];
  String[] itemNames = { "剑术心得", "魔法之素", "金工教材", "水晶球" };
  /**
   * Filled only by refreshStatus. Reaching state 100 needs a menu confirm, which runs
   * refreshStatus first, so the list is filled before it is shown.
   */
  String[] itemCounts = { "", "", "", "" };

  public StatusDialog(GameCanvas game) {
    this.game = game;
    this.speakers = new int[7];
    this.messages = new String[7];

    this.statusLines[0] = "金钱: " + this.game.gameData.money;
    this.statusLines[1] = "武艺: " + this.game.gameData.skillPoints[0];
    this.statusLines[2] = "魔法: " + this.game.gameData.skillPoints[1];
    this.statusLines[3] = "技术: " + this.game.gameData.skillPoints[2];
    this.statusLines[4] = "声望: " + this.game.gameData.skillPoints[3];
    this.statusLines[5] = "称号: " + this.game.gameData.jobNames[this.game.gameData.job];

    this.detailLines[0] = "亚妮: " + this.game.gameData.affection[0];
    this.detailLines[1] = "梅琳: " + this.game.gameData.affection[1];
    this.detailLines[2] = "温蒂: " + this.game.gameData.affection[2];

    // In the ending mode speakers keeps the int default of zero everywhere. messages[5] stays
    // blank until a character is chosen.
    if (this.game.endingReached) {
      this.game.drawHeader = false;
      this.messages[0] = "终于到了这一天了。人类已经团结一心，";
      this.messages[1] = "组织了最强的军队，抵抗魔王的入侵。";
      this.messages[2] = "我也要出发去军队报到了。";
      this.messages[3] = "为什么我心里静不下来呢？我知道，我总是想着那个人。";
      this.messages[4] = "那个人的名字是……";
      this.messages[5] = "";
      this.messages[6] = "这样我才能安心下来。";
      this.state = 200;
    } else {
      this.speakers[0] = 0;
      this.messages[0] = "要做些什么呢？";

      this.speakers[1] = 0;
      this.messages[1] = "好累呀，好好休息一下！";

      this.speakers[2] = 0;
      this.messages[2] = "可惜还没有这个道具了！";

      this.speakers[3] = -1;
      this.messages[3] = "武艺增加了 10点";

      this.speakers[4] = -1;
      this.messages[4] = "魔法增加了 10点";

      this.speakers[5] = -1;
      this.messages[5] = "技术增加了 10点";
    }
  }

  public void paint(Graphics g) {
    try {
      this.game.drawHomeBackground(g);
      this.game.drawMessageBackground(g);

      switch (this.state) {
      case 0:
        drawMessage(g, 0);
        break;

      case 1:
        this.game.drawOptionListWithSide(g, this.cursor, this.menuItems);
        break;

      case 10:
        drawMessage(g, 1);
        break;

      case 11:
        // Rest until the start of the next week, earning income for each skipped day
        int i = this.game.gameData.dayCount;
        // Rest jumps to the next multiple of 7 and pays income per skipped day. Day 9 becomes 14
        // (5 days paid); day 14 becomes 21 (7 days paid).
        this.game.gameData.dayCount = (this.game.gameData.dayCount / 7) * 7 + 7;
        this.game.gameData.money += this.game.gameData.income * (this.game.gameData.dayCount - i);
        // The rest is applied inside paint. The state moves on to 12 and close() returns to town.
        this.state++;
        close();
        break;

      case 30:
        drawMessage(g, 2);
        break;

      case 40:
        drawMessage(g, 3);
        break;

      case 50:
        drawMessage(g, 4);
        break;

      case 60:
        drawMessage(g, 5);
        break;

      case 70:
        // A cursor of -1 shows the affection lines as a plain list.
        this.game.drawOptionListWithSide(g, -1, this.detailLines);
        break;

      case 100:
        this.game.drawOptionList(g, this.cursor, this.itemNames, this.itemCounts);
        break;

      case 200:
        drawMessage(g, 0);
        break;

      case 201:
        drawMessage(g, 1);
        break;

      case 202:
        drawMessage(g, 2);
        break;

      case 203:
        drawMessage(g, 3);
        break;

      case 204:
        drawMessage(g, 4);
        break;

      case 205:
        this.game.drawOptionListWithSide(g, this.cursor, this.game.charNames);
        break;

      case 206:
        drawMessage(g, 5);
        break;

      case 207:
        drawMessage(g, 6);
        break;

      case 208:
        // Reached by a key on state 207, after the last narration line.
        close();
        break;

      case 300:
        this.game.drawOptionListWithSide(g, -1, this.statusLines);
        break;

      default:
        // States with no case land here. Examples are 31, 41, 51, 61, 71 and 301 reached by
        // onKey's default increment, and 18 set when backing out of the item list.
        this.state = 1;
        this.cursor = 0;
        break;
      }
    } catch (Exception exception) {
      exception.printStackTrace();
    }
  }

  public void onKey(int code) {
    switch (this.state) {
    case 1:
      this.cursor = this.game.wrapIndex(code, this.cursor, this.menuItems.length);
      if (code == -6 || code == -5) {
        if (this.cursor == 0) {
          // Going out closes to town. The refreshStatus call and cursor reset below still run
          // afterwards.
          close();
        }
        if (this.cursor == 1) {
          this.state = 10;
        }
        if (this.cursor == 2) {
          this.state = 100;
        }
        if (this.cursor == 3) {
          this.state = 300;
        }
        if (this.cursor == 4) {
          this.game.setScene(this.game.stateMainMenu);
        }
        // Runs on every confirm, so the status, affection and item screens show current gameData.
        refreshStatus();
        this.cursor = 0;
      } else if (code == -7) {
        this.game.setScene(this.game.stateMainMenu);
        // Backing out also sets the main menu's cursor to 1.
        this.game.menuCursor = 1;
        this.cursor = 0;
      }
      break;

    case 100:
      this.cursor = this.game.wrapIndex(code, this.cursor, this.itemNames.length);
      if (code == -6 || code == -5) {
        // itemCounts[6..9] hold the four item counts in itemNames order, so the cursor is offset by
        // 6. A count of zero or less shows the "no item" message.
        if (this.game.gameData.itemCounts[this.cursor + 6] <= 0) {
          this.state = 30;
          this.cursor = 0;
        } else {
          // The first three items each consume one unit and add 10 to the matching skillPoints
          // entry. The fourth item is not consumed and opens the affection list at state 70.
          if (this.cursor == 0) {
            this.game.gameData.itemCounts[6]--;
            this.game.gameData.skillPoints[0] += 10;
            this.state = 40;
          }
          if (this.cursor == 1) {
            this.game.gameData.itemCounts[7]--;
            this.game.gameData.skillPoints[1] += 10;
            this.state = 50;
          }
          if (this.cursor == 2) {
            this.game.gameData.itemCounts[8]--;
            this.game.gameData.skillPoints[2] += 10;
            this.state = 60;
          }
          if (this.cursor == 3) {
            this.state = 70;
          }
          this.cursor = 0;
        }
      } else if (code == -7) {
        this.cursor = 0;
        // State 18 has no paint case, so the next paint returns to the menu.
        this.state = 18;
      }
      break;

    case 205:
      this.cursor = this.game.wrapIndex(code, this.cursor, this.game.charNames.length);
      if (code == -6 || code == -5) {
        // The chosen name is written into the line that state 206 then shows.
        this.messages[5] = "对了，就是" + this.game.charNames[this.cursor] + "。我必须向她说出我的心意，";
        this.selectedIndex = this.cursor;
        this.state++;
        this.cursor = 0;
      } else if (code == -7) {
        // Backing out replays the line before the choice.
        this.state = 204;
        this.cursor = 0;
      }
      break;

    default:
      this.state++;
      break;
    }
  }

  void refreshStatus() {
    // Clamping runs before the strings are built, so they show the clamped values.
    this.game.clampGameData();
    this.statusLines[0] = "金钱: " + this.game.gameData.money;
    this.statusLines[1] = "武艺: " + this.game.gameData.skillPoints[0];
    this.statusLines[2] = "魔法: " + this.game.gameData.skillPoints[1];
    this.statusLines[3] = "技术: " + this.game.gameData.skillPoints[2];
    this.statusLines[4] = "声望: " + this.game.gameData.skillPoints[3];
    this.statusLines[5] = "称号: " + this.game.gameData.jobNames[this.game.gameData.job];

    this.detailLines[0] = "亚妮: " + this.game.gameData.affection[0];
    this.detailLines[1] = "梅琳: " + this.game.gameData.affection[1];
    this.detailLines[2] = "温蒂: " + this.game.gameData.affection[2];

    this.itemCounts[0] = "" + this.game.gameData.itemCounts[6];
    this.itemCounts[1] = "" + this.game.gameData.itemCounts[7];
    this.itemCounts[2] = "" + this.game.gameData.itemCounts[8];
    this.itemCounts[3] = "" + this.game.gameData.itemCounts[9];
  }

  void drawMessage(Graphics g, int i) {
    this.game.drawDialogText(g, this.speakers[i], this.messages[i]);
  }

  /**
   * Both message arrays become null here, so drawMessage must not run after this call.
   */
  public void close() {
    this.speakers = null;
    this.messages = null;

    if (this.game.endingReached) {
      // The chosen character decides the next scene
      switch (this.selectedIndex) {
      // Only indices 0..2 choose a scene; any other value leaves the scene unchanged.
      case 0:
        this.game.setScene(this.game.stateTrainingHall);
        break;
      case 1:
        this.game.setScene(this.game.stateAcademy);
        break;
      case 2:
        this.game.setScene(this.game.stateWorkshop);
        break;
      }
    } else {
      this.game.setScene(this.game.stateTown);
    }

    // The canvas drops its reference to this dialog before gc is requested.
    this.game.homeScene = null;
    Runtime.getRuntime().gc();
  }
}
