/*
 * Runs a dice betting screen as a numeric state machine. onKey moves the state, and paint draws
 * whatever that state shows. Any state without a paint case returns to the bet menu (state 1) with
 * stake and cursor cleared. A stake is raised or lowered in steps of 100, up to gameData.money.
 * Confirming it rolls three dice and writes the result into messages[2] before the small/big menu.
 * A later key settles the stake against gameData.money, and release() hands control back through
 * advanceDay and setScene.
 */
package app.ending;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import sample.GameCanvas;

public class GambleScreen {
  GameCanvas game = null;

  Image background = null;
  Image haveImage = null;
  Image betImage = null;
  /**
   * Six face images. Index = pip value minus one; filled by the constructor.
   */
  Image[] diceFaces = null;

  String[] betChoices = { "下　注", "离　开" };
  String[] guessChoices = { "猜　小", "猜　大", "返　回" };
  /**
   * Parallel to messageModes and read by drawMessage. Each mode is passed as the first argument to
   * drawDialogText, together with the text of the same index.
   */
  String[] messages = null;
  int[] messageModes = null;
  /**
   * Each entry stays in 1..6 once rolled, so paint at state 51 can index diceFaces with value
   * minus one.
   */
  int[] diceValues = { 1, 1, 1 };

  int state = 0;
  int cursor = 0;
  int bet = 0;
  int guess = 0;

  public GambleScreen(GameCanvas game) {
    this.game = game;
    try {
      Image atlas;

      int i;

      this.background = Image.createImage("/pics/ludo.png");
      this.haveImage = Image.createImage("/pics/have.png");
      this.betImage = Image.createImage("/pics/bet.png");
      atlas = Image.createImage("/pics/dice.png");

      // Cut the dice strip into six 16-pixel-wide faces
      this.diceFaces = new Image[6];
      int j = 16;
      for (i = 0; i < this.diceFaces.length; i++) {
        this.diceFaces[i] = Image.createImage(j, atlas.getHeight());
        // Drawing the strip at x = -16*i with anchor 20 (top-left) puts face i at the origin of
        // the 16-pixel image. For example, face 2 takes strip pixels 32..47.
        this.diceFaces[i].getGraphics().drawImage(atlas, -j * i, 0, 20);
      }

      atlas = null;
      System.gc();
    } catch (Exception exception) {
      exception.printStackTrace();
    }

    this.messageModes = new int[6];
    this.messages = new String[6];

    this.messageModes[0] = 10;
    this.messages[0] = "这里是赌场……要试试手气吗？";

    this.messageModes[1] = -1;
    this.messages[1] = "用上下键加减赌注。";

    this.messageModes[2] = 10;
    // Rewritten by every roll in onKey before state 50 shows the guess menu.
    this.messages[2] = "";

    this.messageModes[3] = 10;
    this.messages[3] = "恭喜！恭喜！您猜对了！";

    this.messageModes[4] = 10;
    // Rewritten on each loss with the lost stake.
    this.messages[4] = "";

    this.messageModes[5] = 0;
    this.messages[5] = "没有足够的钱了！还是先去挣钱吧！";
  }

  public void paint(Graphics g) {
    try {
      g.drawImage(this.background, 0, 0, 4 | 16);
      this.game.drawMessageBackground(g);
    } catch (Exception exception) {
      exception.printStackTrace();
    }

    switch (this.state) {
    case 0:
      drawMessage(g, 0);
      break;

    case 1:
      this.game.drawOptionListWithSide(g, this.cursor, this.betChoices);
      break;

    case 10:
      drawMessage(g, 1);
      break;

    case 11:
      // Money and stake are drawn horizontally centred over the have and bet images, at y 62 and
      // 82.
      g.drawImage(this.haveImage, this.game.screenWidth / 2, 62, 1 | 16);
      g.drawImage(this.betImage, this.game.screenWidth / 2, 82, 1 | 16);
      g.setColor(16777215);
      g.drawString(this.game.gameData.money + "", this.game.screenWidth / 2, 62, 1 | 16);
      g.drawString(this.bet + "", this.game.screenWidth / 2, 82, 1 | 16);
      this.game.drawSoftKeys(g);
      break;

    case 50:
      this.game.drawOptionListWithSide(g, this.cursor, this.guessChoices);
      break;

    case 51:
      // Faces sit at x 19, 51 and 83, 32 pixels apart.
      g.drawImage(this.diceFaces[this.diceValues[0] - 1], 19, 124, 4 | 16);
      g.drawImage(this.diceFaces[this.diceValues[1] - 1], 51, 124, 4 | 16);
      g.drawImage(this.diceFaces[this.diceValues[2] - 1], 83, 124, 4 | 16);
      break;

    case 52:
      drawMessage(g, 2);
      break;

    case 60:
      drawMessage(g, 3);
      break;

    case 70:
      drawMessage(g, 4);
      break;

    case 80:
      drawMessage(g, 5);
      break;

    // States with no case, such as 61, 71 or 81 reached through onKey's default increment, land
    // here and return to the bet menu.
    default:
      this.state = 1;
      this.bet = 0;
      this.cursor = 0;
      break;
    }
  }

  public void onKey(int code) {
    switch (this.state) {
    case 1:
      this.cursor = this.game.wrapIndex(code, this.cursor, this.betChoices.length);
      // Choosing to bet leads to the stake hint (10). With less than 100 money, the smallest
      // possible stake, it leads to the no-money message (80) instead.
      if (code == -6 || code == -5) {
        if (this.cursor == 0) {
          this.state = 10;
          if (this.game.gameData.money < 100) {
            this.state = 80;
          }
        }
        if (this.cursor == 1) {
          release();
        }
        this.cursor = 0;
      } else if (code == -7) {
        release();
      }
      break;

    case 11:
      if (code == -1) {
        // Raising stops before the stake would pass money. With money 250 and bet 200, adding 100
        // gives 300 > 250, so bet stays 200.
        this.bet = (this.bet + 100 > this.game.gameData.money) ? this.bet : (this.bet + 100);
      } else if (code == -2) {
        this.bet = (this.bet - 100 < 0) ? this.bet : (this.bet - 100);
      } else if (code == -6 || code == -5) {
        // A zero stake makes confirm do nothing.
        if (this.bet > 0) {
          // One number in 111..666 gives the three dice
          Random random = new Random();
          random.setSeed(System.currentTimeMillis());
          // The magnitude mod 556 gives 0..555, so i spans 111..666 and its hundreds digit (1..6)
          // is the first die. Tens and ones digits 0..9 map to 1..6 by %6+1. For example, i = 347
          // gives dice 3, 5, 2, sum 10, announced small.
          int i = Math.abs(random.nextInt()) % 556 + 111;
          this.diceValues[0] = i / 100;
          this.diceValues[1] = i / 10 % 10 % 6 + 1;
          this.diceValues[2] = i % 10 % 6 + 1;
          int j = this.diceValues[0] + this.diceValues[1] + this.diceValues[2];
          // Sums above 10 are announced big, agreeing with the /11 test in state 52.
          String str = (j > 10) ? "大。" : "小。";
          this.messages[2] = this.diceValues[0] + "，" + this.diceValues[1] + "，" + this.diceValues[2]
              + "，一共" + j + "点，开" + str;
          this.state = 50;
        }
      } else if (code == -7) {
        this.bet = 0;
        this.state = 1;
      }
      break;

    case 50:
      this.cursor = this.game.wrapIndex(code, this.cursor, this.guessChoices.length);
      if (code == -6 || code == -5) {
        // Returning sets state 1, but the shared increment below makes it 2. paint's default case
        // then turns that back into the bet menu with the stake cleared.
        if (this.cursor == 2) {
          this.cursor = 0;
          this.state = 1;
        }
        // guess keeps 0 for small or 1 for big. The following state 51 shows the dice.
        this.guess = this.cursor;
        this.state++;
        this.cursor = 0;
      } else if (code == -7) {
        this.state = 1;
        this.cursor = 0;
      }
      break;

    case 52:
      // Guess 0 means small (sum up to 10), 1 means big (sum 11 and above)
      if (this.guess == (this.diceValues[0] + this.diceValues[1] + this.diceValues[2]) / 11) {
        this.state = 60;
        // A win adds twice the stake and a loss removes it once. The stake was capped at money
        // when raised.
        this.game.gameData.money += 2 * this.bet;
      } else {
        this.messages[4] = "不好意思，您的" + this.bet + "金归我了！";
        this.state = 70;
        this.game.gameData.money -= this.bet;
      }
      break;

    default:
      this.state++;
      break;
    }
  }

  void drawMessage(Graphics g, int i) {
    this.game.drawDialogText(g, this.messageModes[i], this.messages[i]);
  }

  /**
   * Called when leaving from the bet menu. It clears every array and image except background
   * before advancing the day.
   */
  void release() {
    this.haveImage = null;
    this.betImage = null;
    this.diceFaces = null;
    this.betChoices = null;
    this.guessChoices = null;
    this.messages = null;
    this.messageModes = null;
    this.diceValues = null;

    // On a day divisible by 7, this returns with state -99 and does not switch scene or drop the
    // background or casinoScene.
    this.game.advanceDay();
    if (this.game.gameData.dayCount % 7 == 0) {
      this.state = -99;
      return;
    }

    // On other days, control moves to the town scene and the canvas drops its reference to this
    // screen before gc is requested.
    this.game.setScene(this.game.stateTown);
    this.background = null;
    this.game.casinoScene = null;
    Runtime.getRuntime().gc();
  }
}
