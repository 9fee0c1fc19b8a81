/*
 * Plays the closing story of a playthrough. The constructor loads the images and picks one block
 * of text lines from the story flags, the job value and one skill point. Each paint call then
 * draws a background and moves the lines up one pixel. When the scroll offset reaches the end of
 * the text, painting switches to a fade: black stripes, then the end image, then finishGame resets
 * the save slot and game fields and returns to the main menu. onStep ignores input, so the whole
 * sequence is driven by paint calls.
 */
package app.ending;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import sample.GameCanvas;

public class EndingScreen {

   GameCanvas game;
   boolean firstFrame = true;
   boolean victory = false;
   /**
    * Set only for the victory version of a flagged ending; it lets paint switch from warImage to
    * the portrait late in the scroll.
    */
   boolean useSpecialArt = false;
   boolean ready = false;
   Image endImage = null;
   Image menuBackground = null;
   Image warImage = null;
   Image portrait = null;
   String[] lines = null;
   int frameCount = 0;
   int spareCounter = 0;
   int spareTick = 0;
   /**
    * Fade frame counter: steps 0–15 draw stripes, 16–32 show the end image, and anything above 32
    * calls finishGame.
    */
   int fadeStep = 0;
   /**
    * Starts at -1, so the first drawLines call raises it to 0; it is the number of pixels the text
    * has moved up.
    */
   int scrollOffset = -1;

   public EndingScreen(GameCanvas game, int portraitId, boolean victory) {
      this.game = game;
      this.ready = false;
      this.victory = victory;
      this.game.drawHeader = false;
      // Track 0 plays on victory and track 2 otherwise.
      this.game.playMusic(victory ? 0 : 2, true);

      // An exception from any image load skips the text selection below as well, because the
      // choice of lines sits inside the same try.
      try {
         this.endImage = Image.createImage("/pics/end.png");
         this.menuBackground = Image.createImage("/pics/menubk.png");
         this.warImage = Image.createImage("/pics/endwar.png");
         // The portrait path is built from the id; for example, id 3 gives /pics/mm3.png.
         this.portrait = Image.createImage(new StringBuffer().append("/pics/mm").append(portraitId).append(".png").toString());
         String[] ending_war = new String[] { "圣剑勇者的你，在", "战场上表现出了超", "强的实力。在石中", "剑的帮助下，你突", "袭并攻下了魔族防", "卫森严的堡垒。胜", "利的天平因此向人", "类的方向倾斜。", "", "", "战争胜利后，你回", "到了家乡。经历了", "一场严酷的战争，", "现在的你，只想和", "爱人一起，享受这", "来之不易的和平生", "活。", "" };
         String[] ending_yin = new String[] { "没有哪里比战场更", "好展现你作为银龙", "法师的强大能力了。", "你是人类的一张王", "牌，有你在战场上，", "战士们就有了胜利", "的信心。你的活跃，", "是人类获得最终胜", "利的重要原因。", "", "", "战争胜利后，你回", "到了家乡。经历了", "一场严酷的战争，", "现在的你，只想和", "爱人一起，享受这", "来之不易的和平生", "活。", "" };
         String[] ending_shen = new String[] { "被称为神之炼金师", "的你，在战场上为", "我方提供了大量的", "支援。虽然没有在", "战场上战斗，但你", "制作的工具极大的", "提高了同伴的战斗", "能力，使他们成为", "活动的堡垒。人类", "获得最终的胜利，", "和你的努力密不可", "分。", "", "", "战争胜利后，你回", "到了家乡。经历了", "一场严酷的战争，", "现在的你，只想和", "爱人一起，享受这", "来之不易的和平生", "活。", "" };
         String[] ending_ying = new String[] { "拥有英雄之证，为", "天下所瞩目的你，", "在战争中的表现无", "愧英雄的称号。你", "在战场战斗的勇姿，", "令敌人战栗。你奋", "勇地战斗，最终为", "人类赢得了胜利。", "", "", "战争胜利后，你回", "到了家乡。经历了", "一场严酷的战争，", "现在的你，只想和", "爱人一起，享受这", "来之不易的和平生", "活。", "" };
         String[] noend_war = new String[] { "圣剑勇者的你，在", "战场上表现出了超", "强的实力。在石中", "剑的帮助下，你突", "袭并攻下了魔族防", "卫森严的堡垒。胜", "利的天平因此向人", "类的方向倾斜。", "" };
         String[] noend_yin = new String[] { "没有哪里比战场更", "好展现你作为银龙", "法师的强大能力了。", "你是人类的一张王", "牌，有你在战场上，", "战士们就有了胜利", "的信心。你的活跃，", "是人类获得最终胜", "利的重要原因。", "", "", "", "", "", "" };
         String[] noend_shen = new String[] { "被称为神之炼金师", "的你，在战场上为", "我方提供了大量的", "支援。虽然没有在", "战场上战斗，但你", "制作的工具极大的", "提高了同伴的战斗", "能力，使他们成为", "活动的堡垒。人类", "获得最终的胜利，", "和你的努力密不可", "分。", "" };
         String[] noend_ying = new String[] { "拥有英雄之证，为", "天下所瞩目的你，", "在战争中的表现无", "愧英雄的称号。你", "在战场战斗的勇姿，", "令敌人战栗。你奋", "勇地战斗，最终为", "人类赢得了胜利。", "" };
         String[] die1_war = new String[] { "你没有用自己的最", "强项去战斗。在残", "酷的战场上，这意", "味把自己推到死亡", "边缘。在一次大战", "后，你从战场上永", "远的消失了。", "" };
         String[] die2_war = new String[] { "你勇敢的参加了战", "斗，并且和骑士团", "的伙伴们一起给敌", "人造成了非常大的", "损失。这使得魔族", "也盯上了你们。在", "一次不公平的战斗", "中，你们被敌人包", "围，为了突围，展", "开了惨烈的战斗。", "骑士团最终突围而", "去，但为全军吸引", "攻击的你和你的伙", "伴，没有人活着回", "到家乡。", "" };
         String[] die1_yin = new String[] { "你没有用自己的最", "强项去战斗。在残", "酷的战场上，这意", "味把自己推到死亡", "边缘。在一次大战", "后，你从战场上永", "远的消失了。", "" };
         String[] die2_yin = new String[] { "你的魔法给敌人造", "成了不小的麻烦，", "这使得敌人决定要", "不惜一切代价干掉", "你。得知此事的你，", "反过来给敌人设下", "了包围圈。计划很", "成功，敌人的军团", "被完全歼灭。但在", "敌人拼死发出的攻", "击也命中了你，战", "后不久，你就离开", "了这个世界。", "" };
         String[] die1_shen = new String[] { "你没有用自己的最", "强项去战斗。在残", "酷的战场上，这意", "味把自己推到死亡", "边缘。在一次大战", "后，你从战场上永", "远的消失了。", "" };
         String[] die2_shen = new String[] { "你为前线的战士们", "提供了大量的援助，", "甚至冒险前进到前", "线，为战士提供补", "给和援护。战士们", "称你为神的使者。", "但在最后的决战中，", "你为了掩护同伴的", "顺利撤离，被敌人", "的攻击命中，再也", "没有睁开眼睛。", "" };
         // pick the ending text from the story flags, the job group and one attribute
         if (this.game.gameData.eventFlags[15]) {
            if (this.victory) {
               this.useSpecialArt = true;
               this.lines = ending_ying;
            } else {
               this.lines = noend_ying;
            }
         } else if (this.game.gameData.job / 5 == 0) {
            if (this.game.gameData.eventFlags[4]) {
               if (this.victory) {
                  this.useSpecialArt = true;
                  this.lines = ending_war;
               } else {
                  this.lines = noend_war;
               }
            } else if (this.game.gameData.skillPoints[3] >= 80) {
               this.lines = die1_war;
            } else {
               this.lines = die2_war;
            }
         } else if (this.game.gameData.job / 5 == 1) {
            if (this.game.gameData.eventFlags[9]) {
               if (this.victory) {
                  this.useSpecialArt = true;
                  this.lines = ending_yin;
               } else {
                  this.lines = noend_yin;
               }
            } else if (this.game.gameData.skillPoints[3] >= 80) {
               this.lines = die1_yin;
            } else {
               this.lines = die2_yin;
            }
         } else if (this.game.gameData.job / 5 == 2) {
            if (this.game.gameData.eventFlags[14]) {
               if (this.victory) {
                  this.useSpecialArt = true;
                  this.lines = ending_shen;
               } else {
                  this.lines = noend_shen;
               }
            } else if (this.game.gameData.skillPoints[3] >= 80) {
               this.lines = die1_shen;
            } else {
               this.lines = die2_shen;
            }
         }
      } catch (Exception e) {
      }

   }

   public void paint(Graphics g) {
      this.game.drawHeader = false;
      g.setColor(0);
      g.fillRect(0, 0, this.game.screenWidth, this.game.screenHeight);
      // Only the flagged victory ending ever shows the portrait; every other case keeps warImage
      // behind the text.
      if (this.useSpecialArt) {
         // switch to the portrait once the text has scrolled past its first part
         if (this.scrollOffset > 45 + (this.lines.length - 7) * this.game.lineHeight) {
            g.drawImage(this.portrait, 0, 0, 4 | 16);
         } else {
            g.drawImage(this.warImage, 0, 0, 4 | 16);
         }
      } else {
         g.drawImage(this.warImage, 0, 0, 4 | 16);
      }

      // The fade starts at this offset. For example, with 18 lines and a line height of 12, that
      // is 45 + 216 = 261. drawLines raises the offset only while it runs, so the offset stops
      // exactly here and every later paint goes to drawFade.
      if (this.scrollOffset == 45 + this.lines.length * this.game.lineHeight) {
         this.drawFade(g);
      } else {
         this.drawLines(g, this.lines);
      }

   }

   public void onStep(int key) {
   }

   void drawLines(Graphics g, String[] text) {
      // Red text, left/top anchored, drawn over the background image.
      g.setColor(16711680);
      g.setFont(this.game.smallFont);
      ++this.scrollOffset;

      for(int i = 0; i < text.length; ++i) {
         if (200 + i * this.game.lineHeight - this.scrollOffset > 105) {
            g.drawString(text[i], 36, 200 + i * this.game.lineHeight - this.scrollOffset, 4 | 16);
         }
      }

   }

   void drawFade(Graphics g) {
      try {
         this.firstFrame = false;
         if (this.fadeStep < 16) {
            g.setColor(0);

            for(int i = 0; i < 16; ++i) {
               // Sixteen bands sit 16 px apart, each fadeStep + 1 px tall. At step 15 every band
               // is 16 px, so together they cover the top 256 px.
               g.fillRect(0, i * 16, this.game.screenWidth, this.fadeStep + 1);
            }
         } else if (this.fadeStep <= 32) {
            if (this.victory) {
               // On victory the menu background goes behind the centred end image; on a loss the
               // screen is black.
               g.drawImage(this.menuBackground, 0, 0, 4 | 16);
            } else {
               g.setColor(0);
               g.fillRect(0, 0, this.game.screenWidth, this.game.screenHeight);
            }

            g.drawImage(this.endImage, this.game.screenWidth / 2, this.game.screenHeight / 2, 1 | 2);
         } else {
            this.finishGame();
         }

         // At 80 ms per frame, the end image stays up for 17 frames, about 1.4 seconds, before
         // finishGame runs.
         Thread.sleep(80L);
         ++this.fadeStep;
      } catch (Exception e) {
      }

   }

   void finishGame() {
      // overwrite the save slot's first records with the bytes of "error"
      RecordStore roleStore = null;
      RecordStore senseStore = null;
      try {
         // Both stores are named by the current save slot and are created if they are absent.
         // Record 1 of each is then replaced with the same marker.
         roleStore = RecordStore.openRecordStore(new StringBuffer().append("jpm_role_").append(this.game.saveSlot).toString(), true);
         senseStore = RecordStore.openRecordStore(new StringBuffer().append("jpm_sense_").append(this.game.saveSlot).toString(), true);
         byte[] marker = new byte[]{101, 114, 114, 111, 114};
         roleStore.setRecord(1, marker, 0, marker.length);
         senseStore.setRecord(1, marker, 0, marker.length);
         roleStore.closeRecordStore();
         senseStore.closeRecordStore();
      } catch (Exception e) {
         // Each close is tried on its own, so a failure closing one store does not stop the
         // attempt to close the other.
         try { roleStore.closeRecordStore(); } catch (Exception ex) { }
         try { senseStore.closeRecordStore(); } catch (Exception ex) { }
      }

      // Dropping the images and text lets the gc call at the end reclaim them.
      this.endImage = null;
      this.menuBackground = null;
      this.warImage = null;
      this.portrait = null;
      this.lines = null;
      // These game fields are reset before loadOrStartGame runs, and loadFailed is set only after
      // it returns. Only then does the scene switch to the main menu.
      this.game.maxWeek = 1;
      this.game.gameData.dayCount = 0;
      this.game.menuCursor = 1;
      this.game.resultScene = null;
      this.game.loadOrStartGame();
      this.game.loadFailed = true;
      this.game.setScene(this.game.stateMainMenu);
      Runtime.getRuntime().gc();
   }
}
