/*
 * Runs the guild screen as a small state machine on top of the game canvas. The constructor picks
 * a greeting from the player's skill in the current job's category and from event flags. paint
 * draws whatever the current state shows, and handleKeyInput moves between states. The main menu
 * in state 1 leads to three branches: a job change (states 100-105), the task list (200-201 when
 * no task qualifies, 210-221 otherwise) and leaving through dispose. Any state that paint has no
 * case for falls back to the main menu, and the chosen job, pay, portrait and accepted task are
 * written into the canvas's gameData.
 */
package app.ending;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import sample.GameCanvas;

public class QuestBoard {

   /**
    * Row order is what state 1 acts on: 0 starts a job change, 1 opens the task list, 2 leaves.
    */
   String[] mainMenu;
   /**
    * Scratch buffer that getAvailableOptions fills. Six slots is the most it can add: five tasks
    * from one category plus task 15.
    */
   String[] pendingOptions;
   /**
    * Request text of the task picked in state 211, drawn by the canvas in state 213.
    */
   String taskDialogue;
   /**
    * Indexed together with speakers, since drawDialog reads the same index from both arrays. Only
    * slots 0, 1 and 6-13 are filled, and slot 8 is rewritten on every job change.
    */
   String[] dialogLines;
   String[] skillCategories;
   /**
    * Row 0 accepts the selected task, row 1 returns to the main menu.
    */
   String[] acceptMenu;
   Image backgroundImage;
   /**
    * Even slots are headings. Odd slots 1 and 3 are filled in state 101 with the job name and pay,
    * then shown in state 104.
    */
   String[] jobInfoLabels;
   /**
    * Built fresh each time the task list is opened. It is null when no task qualifies, so state
    * 211 is only reached with a non-null list.
    */
   String[] availableTaskNames;
   /**
    * Slots 1 and 3 are filled per task in state 211 with the skill limit and the reward.
    */
   String[] requirementLabels;
   /**
    * Speaker id handed to drawDialogText for the matching dialogLines entry.
    */
   int[] speakers;
   /**
    * The same array as gameData.taskNames, so a position in it is the task number used by
    * taskCompleted and currentTask.
    */
   String[] taskTitles;
   /**
    * Slots 1 and 3 receive the chosen task's title and client in state 211.
    */
   String[] taskNameLabels;
   /**
    * Example: -1 -> 0 -> 1 when eventFlags[15] is set. After a job change, 104 -> 105, which paint
    * resets to 1.
    */
   int state;
   /**
    * Highlighted row of whichever menu the current state shows. It is reset to 0 on each menu
    * transition so a new list opens at its first row.
    */
   int selection;
   /**
    * Skill category 0-2 that getAvailableOptions filters by. It starts as job / 5 and is replaced
    * by the chosen category after a job change.
    */
   int classIndex;
   /**
    * Stays -1 until a task is picked in state 211, and is copied into gameData.currentTask only
    * when the task is accepted.
    */
   int selectedTaskIndex;
   GameCanvas canvas;

   public QuestBoard(GameCanvas canvas) {
      this.canvas = null;
      this.backgroundImage = null;
      this.dialogLines = null;
      this.speakers = null;
      this.state = 0;
      this.selection = 0;
      this.classIndex = 0;
      this.selectedTaskIndex = -1;
      this.jobInfoLabels = new String[]{"主角职业：", "", "薪资：", ""};
      this.mainMenu = new String[]{"转换职业", "查看任务", "离　开"};
      this.skillCategories = new String[]{"武艺相关", "魔法相关", "技术相关"};
      this.availableTaskNames = null;
      this.taskNameLabels = new String[]{"任务名称:", "", "委托人:", ""};
      this.taskDialogue = "";
      this.requirementLabels = new String[]{"能力限制:", "", "奖励物品:", ""};
      this.acceptMenu = new String[]{"接受任务", "返　回"};
      this.taskTitles = null;
      this.pendingOptions = new String[6];
      this.canvas = canvas;

      // If the image fails to load, the error is printed and the board is still built, with
      // backgroundImage left null.
      try {
         this.backgroundImage = Image.createImage("/pics/labourunion.png");
      } catch (Exception e) {
         e.printStackTrace();
      }

      this.taskTitles = this.canvas.gameData.taskNames;
      // Tasks and jobs are grouped five per category, so job 0-4, 5-9 and 10-14 give
      // classIndex 0, 1 and 2. Example: job 7 gives classIndex 1.
      this.classIndex = this.canvas.gameData.job / 5;
      this.speakers = new int[15];
      this.dialogLines = new String[15];
      this.speakers[0] = 9;
      this.speakers[1] = 9;
      // Greeting bands use the skill of the current job's category: below 20, 20-39, 40-59, 60 and
      // up. The four ranges cover every value, so slot 0 is always set. For example, a skill of 45
      // picks the third line.
      if (this.canvas.gameData.skillPoints[this.canvas.gameData.job / 5] < 20) {
         this.dialogLines[0] = "这不是号称要当英雄的小子吗！有什么事？";
      }

      if (this.canvas.gameData.skillPoints[this.canvas.gameData.job / 5] >= 20 && this.canvas.gameData.skillPoints[this.canvas.gameData.job / 5] < 40) {
         this.dialogLines[0] = "最近你很活跃呢。有什么事？";
      }

      if (this.canvas.gameData.skillPoints[this.canvas.gameData.job / 5] >= 40 && this.canvas.gameData.skillPoints[this.canvas.gameData.job / 5] < 60) {
         this.dialogLines[0] = "欢迎你，先生。有什么我可以帮你的？";
      }

      if (this.canvas.gameData.skillPoints[this.canvas.gameData.job / 5] >= 60) {
         this.dialogLines[0] = "尊贵的先生！有什么我可以效劳的？";
         // The flags are tested in the order 4, 9, 14, so when several are set the last one tested
         // wins. They only matter in the 60-and-up band.
         if (this.canvas.gameData.eventFlags[4]) {
            this.dialogLines[0] = "伟大的圣剑勇者！有什么我可以效劳的？";
         }

         if (this.canvas.gameData.eventFlags[9]) {
            this.dialogLines[0] = "伟大的银龙法师！有什么我可以效劳的？";
         }

         if (this.canvas.gameData.eventFlags[14]) {
            this.dialogLines[0] = "伟大的神之炼金师！有什么我可以效劳的？";
         }
      }

      // Flag 15 replaces whatever greeting the skill band and the other flags chose, and adds a
      // line in slot 1 that is shown first.
      if (this.canvas.gameData.eventFlags[15]) {
         this.dialogLines[1] = "尊贵的英雄！请接受我最高的敬意！";
         this.dialogLines[0] = "欢迎您大驾光临，有我可以效劳的吗？";
         this.state = -1;
      }

      // Slot 8 stays empty until a job change writes the verdict into it, after which state 103
      // draws it.
      this.speakers[6] = 9;
      this.dialogLines[6] = "你想转做那方面的工作？";
      this.speakers[7] = 9;
      this.dialogLines[7] = "让我看看你的能力。";
      this.speakers[8] = 9;
      this.dialogLines[8] = "";
      this.speakers[9] = 0;
      this.dialogLines[9] = "";
      this.speakers[10] = 9;
      this.dialogLines[10] = "最近没有什么适合你的任务了。";
      this.speakers[11] = 9;
      this.dialogLines[11] = "现在有这些任务。有兴趣吗？";
      this.speakers[12] = 9;
      this.dialogLines[12] = "要做这个任务吗？";
      this.speakers[13] = 9;
      this.dialogLines[13] = "好。加油！准备好就可以出城去做任务了！";
   }

   /**
    * The background and message box are redrawn on every frame before the content of the current
    * state.
    */
   public void paint(Graphics g) {
      try {
         // Anchor 4 | 16 is Graphics.LEFT | Graphics.TOP, so the image's top-left corner sits at
         // the origin.
         g.drawImage(this.backgroundImage, 0, 0, 4 | 16);
         this.canvas.drawMessageBackground(g);
         switch(this.state) {
         case -1:
            this.drawDialog(g, 1);
            break;
         case 0:
            this.drawDialog(g, 0);
            break;
         case 1:
            // Menu states pass selection so the current row is highlighted.
            this.canvas.drawOptionListWithSide(g, this.selection, this.mainMenu);
            break;
         case 100:
            this.drawDialog(g, 6);
            break;
         case 101:
            this.canvas.drawOptionListWithSide(g, this.selection, this.skillCategories);
            break;
         case 102:
            this.drawDialog(g, 7);
            break;
         case 103:
            this.drawDialog(g, 8);
            break;
         case 104:
            // Passing -1 instead of selection draws the list as a plain information panel with no
            // highlighted row.
            this.canvas.drawOptionListWithSide(g, -1, this.jobInfoLabels);
            break;
         case 200:
            this.drawDialog(g, 10);
            break;
         case 210:
            this.drawDialog(g, 11);
            break;
         case 211:
            this.canvas.drawOptionListWithSide(g, this.selection, this.availableTaskNames);
            break;
         case 212:
            this.canvas.drawOptionListWithSide(g, -1, this.taskNameLabels);
            break;
         case 213:
            this.canvas.drawDialog(g, this.taskDialogue);
            break;
         case 214:
            this.canvas.drawOptionListWithSide(g, -1, this.requirementLabels);
            break;
         case 215:
            this.drawDialog(g, 12);
            break;
         case 216:
            this.canvas.drawOptionListWithSide(g, this.selection, this.acceptMenu);
            break;
         case 220:
            this.drawDialog(g, 13);
            break;
         // This catches every state without a case, such as 105, 201, 221 and the -99 set by
         // dispose. Each of them lands back on the main menu with its first row highlighted.
         default:
            this.state = 1;
            this.selection = 0;
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   // Key codes -6 and -5 confirm the highlighted entry, -7 backs out.
   public void handleKeyInput(int keyCode) {
      // Only menu states have a case here. Any key in another state adds one to state, which is
      // how dialogs and panels step forward, for example 212 -> 213 -> 214 -> 215 -> 216.
      switch(this.state) {
      case 1:
         // The selection is moved by wrapIndex, bounded by the menu's length, before the key is
         // tested as a confirm.
         this.selection = this.canvas.wrapIndex(keyCode, this.selection, this.mainMenu.length);
         if (keyCode == -6 || keyCode == -5) {
            if (this.selection == 0) {
               this.state = 100;
            }

            // A null list means nothing qualifies, so state 200 shows the no-task line; its next
            // key gives 201, which paint turns back into the main menu.
            if (this.selection == 1) {
               this.availableTaskNames = this.getAvailableOptions();
               this.state = 210;
               if (this.availableTaskNames == null) {
                  this.state = 200;
               }
            }

            // dispose either switches to the town scene or sets state -99, and selection is
            // cleared afterwards in both cases.
            if (this.selection == 2) {
               this.dispose();
            }

            this.selection = 0;
         }

         // Backing out of the main menu leaves the board the same way as its third row.
         if (keyCode == -7) {
            this.dispose();
         }
         break;
      case 101:
         this.selection = this.canvas.wrapIndex(keyCode, this.selection, this.skillCategories.length);
         if (keyCode == -6 || keyCode == -5) {
            if (this.selection == 0) {
               // The tier comes from the chosen category's skill: below 20, 20-49, 50-74, 75-99,
               // or 100 and up. Tiers 3 and 4 use portrait 3/4/5, not 0/1/2. Example: magic 60
               // gives job 7, pay 60, portrait 1.
               if (this.canvas.gameData.skillPoints[0] < 20) {
                  this.canvas.gameData.income = 10;
                  this.canvas.gameData.job = 0;
                  this.canvas.gameData.portrait = 0;
                  this.dialogLines[8] = "你还不足以成为正式的骑士。从哨兵做起吧。";
               }

               if (this.canvas.gameData.skillPoints[0] >= 20 && this.canvas.gameData.skillPoints[0] < 50) {
                  this.canvas.gameData.income = 30;
                  this.canvas.gameData.job = 1;
                  this.canvas.gameData.portrait = 0;
                  this.dialogLines[8] = "你体格不错，可以成为正式的的骑士。";
               }

               if (this.canvas.gameData.skillPoints[0] >= 50 && this.canvas.gameData.skillPoints[0] < 75) {
                  this.canvas.gameData.income = 60;
                  this.canvas.gameData.job = 2;
                  this.canvas.gameData.portrait = 0;
                  this.dialogLines[8] = "你很强。你一定能担当此任。";
               }

               if (this.canvas.gameData.skillPoints[0] >= 75 && this.canvas.gameData.skillPoints[0] < 100) {
                  this.canvas.gameData.income = 100;
                  this.canvas.gameData.job = 3;
                  this.canvas.gameData.portrait = 3;
                  this.dialogLines[8] = "你的实力超群！王国之内也没几个人能做你的对手。";
               }

               if (this.canvas.gameData.skillPoints[0] >= 100) {
                  this.canvas.gameData.income = 150;
                  this.canvas.gameData.job = 4;
                  this.canvas.gameData.portrait = 3;
                  this.dialogLines[8] = "您的武艺天下无双。传说中的武神也不过如此！";
               }
            }

            // The magic category uses the same tier table with jobs 5-9 and portraits 1 and 4.
            if (this.selection == 1) {
               if (this.canvas.gameData.skillPoints[1] < 20) {
                  this.canvas.gameData.income = 10;
                  this.canvas.gameData.job = 5;
                  this.canvas.gameData.portrait = 1;
                  this.dialogLines[8] = "你的魔法资质不错，当学徒应该可以。";
               }

               if (this.canvas.gameData.skillPoints[1] >= 20 && this.canvas.gameData.skillPoints[1] < 50) {
                  this.canvas.gameData.income = 30;
                  this.canvas.gameData.job = 6;
                  this.canvas.gameData.portrait = 1;
                  this.dialogLines[8] = "你已经初步领略到魔法的波动了，继续加油！";
               }

               if (this.canvas.gameData.skillPoints[1] >= 50 && this.canvas.gameData.skillPoints[1] < 75) {
                  this.canvas.gameData.income = 60;
                  this.canvas.gameData.job = 7;
                  this.canvas.gameData.portrait = 1;
                  this.dialogLines[8] = "你的魔法波动很强！你是合格的魔法师！";
               }

               if (this.canvas.gameData.skillPoints[1] >= 75 && this.canvas.gameData.skillPoints[1] < 100) {
                  this.canvas.gameData.income = 100;
                  this.canvas.gameData.job = 8;
                  this.canvas.gameData.portrait = 4;
                  this.dialogLines[8] = "很久没见过像你这样对魔法收发自如的人了。";
               }

               if (this.canvas.gameData.skillPoints[1] >= 100) {
                  this.canvas.gameData.income = 150;
                  this.canvas.gameData.job = 9;
                  this.canvas.gameData.portrait = 4;
                  this.dialogLines[8] = "您的魔法魔王也要恐惧。您是魔法的宗师！";
               }
            }

            // The technique category uses jobs 10-14 and portraits 2 and 5.
            if (this.selection == 2) {
               if (this.canvas.gameData.skillPoints[2] < 20) {
                  this.canvas.gameData.income = 10;
                  this.canvas.gameData.job = 10;
                  this.canvas.gameData.portrait = 2;
                  this.dialogLines[8] = "你还需要磨练。先作些简单的清扫工作吧。";
               }

               if (this.canvas.gameData.skillPoints[2] >= 20 && this.canvas.gameData.skillPoints[2] < 50) {
                  this.canvas.gameData.income = 30;
                  this.canvas.gameData.job = 11;
                  this.canvas.gameData.portrait = 2;
                  this.dialogLines[8] = "你已经可以做一个合格的工匠了。";
               }

               if (this.canvas.gameData.skillPoints[2] >= 50 && this.canvas.gameData.skillPoints[2] < 75) {
                  this.canvas.gameData.income = 60;
                  this.canvas.gameData.job = 12;
                  this.canvas.gameData.portrait = 2;
                  this.dialogLines[8] = "你的技艺真是没话说。不错！";
               }

               if (this.canvas.gameData.skillPoints[2] >= 75 && this.canvas.gameData.skillPoints[2] < 100) {
                  this.canvas.gameData.income = 100;
                  this.canvas.gameData.job = 13;
                  this.canvas.gameData.portrait = 5;
                  this.dialogLines[8] = "真是精湛的技艺。我都被感动了。";
               }

               if (this.canvas.gameData.skillPoints[2] >= 100) {
                  this.canvas.gameData.income = 150;
                  this.canvas.gameData.job = 14;
                  this.canvas.gameData.portrait = 5;
                  this.dialogLines[8] = "您是古往今来的最高技师！让我称呼您为创师！";
               }
            }

            // Read only after one of the branches has set job, so the label shows the new
            // job. Example: pay 60 shows "60金／天".
            this.jobInfoLabels[1] = this.canvas.gameData.jobNames[this.canvas.gameData.job];
            this.jobInfoLabels[3] = this.canvas.gameData.income + "金／天";
            // Moves from 101 to 102, so the evaluation line and then the verdict in slot 8 follow
            // before the job panel.
            ++this.state;
            // The task list now filters by the newly chosen category rather than the job held when
            // the board opened.
            this.classIndex = this.selection;
            this.selection = 0;
         }

         // Backing out here returns to the main menu and leaves job, income and portrait
         // unchanged.
         if (keyCode == -7) {
            this.state = 1;
            this.selection = 0;
         }
         break;
      case 211:
         // Safe to read the length here because state 211 is only entered when the list is
         // non-null.
         this.selection = this.canvas.wrapIndex(keyCode, this.selection, this.availableTaskNames.length);
         if (keyCode == -6 || keyCode == -5) {
            // The chosen title is matched against the full task table by string equality to
            // recover its task number. If two titles were equal, the last match would win.
            for(int i = 0; i < this.canvas.gameData.taskNames.length; ++i) {
               // This is written on every pass of the loop with the same value, the chosen title.
               this.taskNameLabels[1] = this.availableTaskNames[this.selection];
               if (this.availableTaskNames[this.selection].equals(this.canvas.gameData.taskNames[i])) {
                  this.selectedTaskIndex = i;
                  // Each task number fills the client, the limit text, the reward and the request.
                  // Numbers above 15 leave the previous values in place.
                  switch(i) {
                  case 0:
                     this.taskNameLabels[3] = "少女安娜";
                     this.requirementLabels[1] = "武艺大于10";
                     this.requirementLabels[3] = "100金";
                     this.taskDialogue = "我要搬家！可是，行李太多了……谁能帮我搬一搬呢？";
                     break;
                  case 1:
                     this.taskNameLabels[3] = "菲伍子爵";
                     this.requirementLabels[1] = "武艺大于20";
                     this.requirementLabels[3] = "骑士剑";
                     this.taskDialogue = "请代替我参加明天的决斗吧！我会重谢你的！";
                     break;
                  case 2:
                     this.taskNameLabels[3] = "教练多蒙";
                     this.requirementLabels[1] = "武艺大于50";
                     this.requirementLabels[3] = "〈剑术心得〉";
                     this.taskDialogue = "我必须去王城一趟。有人愿意代我给那些见习剑士上课吗？";
                     break;
                  case 3:
                     this.taskNameLabels[3] = "城镇卫队";
                     this.requirementLabels[1] = "武艺大于60";
                     this.requirementLabels[3] = "宁静手环";
                     this.taskDialogue = "城外出现了魔兽。有志愿者吗？和我们一起消灭它！";
                     break;
                  case 4:
                     this.taskNameLabels[3] = "传说";
                     this.requirementLabels[1] = "武艺大于90";
                     this.requirementLabels[3] = "石中剑";
                     this.taskDialogue = "插在石中的圣剑，只有真正的勇者可以拔出它。要尝试吗？";
                     break;
                  case 5:
                     this.taskNameLabels[3] = "阔少威廉";
                     this.requirementLabels[1] = "魔法大于10";
                     this.requirementLabels[3] = "100金";
                     this.taskDialogue = "成绩单被老爸发现了！我需要在屁股上施个“硬皮术”。";
                     break;
                  case 6:
                     this.taskNameLabels[3] = "神官彼得";
                     this.requirementLabels[1] = "魔法大于20";
                     this.requirementLabels[3] = "魔女秘药";
                     this.taskDialogue = "寻找同伴一起维护城外的传送魔法阵。";
                     break;
                  case 7:
                     this.taskNameLabels[3] = "瓦特大叔";
                     this.requirementLabels[1] = "魔法大于50";
                     this.requirementLabels[3] = "〈魔法之素〉";
                     this.taskDialogue = "小子！我有朋友在做危险的魔法试验，我有点担心。你去帮帮他吧！";
                     break;
                  case 8:
                     this.taskNameLabels[3] = "猎人多特";
                     this.requirementLabels[1] = "魔法大于60";
                     this.requirementLabels[3] = "魔法秘录";
                     this.taskDialogue = "侦察城外的法王遗迹，据称有巫妖在那里出没。";
                     break;
                  case 9:
                     this.taskNameLabels[3] = "匿名";
                     this.requirementLabels[1] = "魔法大于90";
                     this.requirementLabels[3] = "操龙法珠";
                     this.taskDialogue = "需要经验丰富的冒险者帮忙解决和烈息飙火之间的纠纷。";
                     break;
                  case 10:
                     this.taskNameLabels[3] = "伍德太太";
                     this.requirementLabels[1] = "技术大于10";
                     this.requirementLabels[3] = "100金";
                     this.taskDialogue = "我丢了箱子钥匙。我需要里面的衣服去参加晚会。谁能帮我打开？";
                     break;
                  case 11:
                     this.taskNameLabels[3] = "炼金师乔";
                     this.requirementLabels[1] = "技术大于20";
                     this.requirementLabels[3] = "研磨釜";
                     this.taskDialogue = "需要人配合和我一起制作能提高精神的药水。";
                     break;
                  case 12:
                     this.taskNameLabels[3] = "技师杉尼";
                     this.requirementLabels[1] = "技术大于50";
                     this.requirementLabels[3] = "〈金工教材〉";
                     this.taskDialogue = "作坊的设备需要维护了，可我太忙没时间……谁来帮我啊！";
                     break;
                  case 13:
                     this.taskNameLabels[3] = "炼金师乔";
                     this.requirementLabels[1] = "技术大于60";
                     this.requirementLabels[3] = "星之泪";
                     this.taskDialogue = "为了生病的妻子，我要制作生命之水！请你协助我！";
                     break;
                  case 14:
                     this.taskNameLabels[3] = "匿名";
                     this.requirementLabels[1] = "技术大于90";
                     this.requirementLabels[3] = "贤者之石";
                     this.taskDialogue = "贤者之石是炼金术的最高成就。你能制作出它吗？";
                     break;
                  case 15:
                     this.taskNameLabels[3] = "皇帝莱恩";
                     this.requirementLabels[1] = "属性均大于90";
                     this.requirementLabels[3] = "英雄之证";
                     this.taskDialogue = "从恶龙的城堡里拯救出公主！整个王国都会感谢你！";
                     break;
                  default:
                     break;
                  }
               }
            }

            // Moves from 211 to 212, after which each key steps through title, request,
            // requirements and the confirm prompt to the accept menu.
            ++this.state;
            this.selection = 0;
         }

         if (keyCode == -7) {
            this.state = 1;
            this.selection = 0;
         }
         break;
      case 216:
         this.selection = this.canvas.wrapIndex(keyCode, this.selection, this.acceptMenu.length);
         if (keyCode == -6 || keyCode == -5) {
            if (this.selection == 0) {
               this.state = 220;
               // The task number found in state 211 becomes the active task. State 220 shows the
               // closing line, and its next key gives 221, which paint resets to the main menu.
               this.canvas.gameData.currentTask = this.selectedTaskIndex;
            } else {
               this.state = 1;
            }

            this.selection = 0;
         }

         if (keyCode == -7) {
            this.state = 1;
            this.selection = 0;
         }
         break;
      default:
         ++this.state;
      }

   }

   /**
    * Builds the list of offered tasks for classIndex. Slot classIndex * 5 + k is offered once the
    * category's skill reaches 10, 20, 50, 60 or 90 for k = 0..4 and the task is not completed. For
    * example, classIndex 1 with skill 55 and task 5 completed yields tasks 6 and 7.
    */
   String[] getAvailableOptions() {
      int count = 0;
      if (this.canvas.gameData.skillPoints[this.classIndex] >= 10 && !this.canvas.gameData.taskCompleted[this.classIndex * 5 + 0]) {
         this.pendingOptions[count++] = this.taskTitles[this.classIndex * 5 + 0];
      }

      if (this.canvas.gameData.skillPoints[this.classIndex] >= 20 && !this.canvas.gameData.taskCompleted[this.classIndex * 5 + 1]) {
         this.pendingOptions[count++] = this.taskTitles[this.classIndex * 5 + 1];
      }

      if (this.canvas.gameData.skillPoints[this.classIndex] >= 50 && !this.canvas.gameData.taskCompleted[this.classIndex * 5 + 2]) {
         this.pendingOptions[count++] = this.taskTitles[this.classIndex * 5 + 2];
      }

      if (this.canvas.gameData.skillPoints[this.classIndex] >= 60 && !this.canvas.gameData.taskCompleted[this.classIndex * 5 + 3]) {
         this.pendingOptions[count++] = this.taskTitles[this.classIndex * 5 + 3];
      }

      if (this.canvas.gameData.skillPoints[this.classIndex] >= 90 && !this.canvas.gameData.taskCompleted[this.classIndex * 5 + 4]) {
         this.pendingOptions[count++] = this.taskTitles[this.classIndex * 5 + 4];
      }

      // Task 15 ignores classIndex. It is offered from any category once all three skills are at
      // least 90 and it is not completed.
      if (this.canvas.gameData.skillPoints[0] >= 90 && this.canvas.gameData.skillPoints[1] >= 90 && this.canvas.gameData.skillPoints[2] >= 90 && !this.canvas.gameData.taskCompleted[15]) {
         this.pendingOptions[count++] = this.taskTitles[15];
      }

      // Returns null rather than an empty array, and the state 1 handler tests for exactly that.
      if (count == 0) {
         return null;
      } else {
         // Copies the filled prefix into an exact-size array, so the menu length in state 211
         // equals the number of offered tasks.
         String[] resultOptions = new String[count];
         int resultIndex = 0;

         for(int i = 0; i < count; ++i) {
            if (this.pendingOptions[i] != null) {
               resultOptions[resultIndex++] = this.pendingOptions[i];
            }
         }

         return resultOptions;
      }
   }

   void drawDialog(Graphics graphics, int index) {
      // The index must be one of the slots set in the constructor, since speakers and dialogLines
      // are read at the same position.
      this.canvas.drawDialogText(graphics, this.speakers[index], this.dialogLines[index]);
   }

   /**
    * Drops the menu and text arrays, then ends the visit by advancing the day.
    */
   public void dispose() {
      this.dialogLines = null;
      this.speakers = null;
      this.jobInfoLabels = null;
      this.mainMenu = null;
      this.skillCategories = null;
      this.availableTaskNames = null;
      this.taskNameLabels = null;
      this.taskDialogue = null;
      this.requirementLabels = null;
      this.acceptMenu = null;
      this.taskTitles = null;
      this.pendingOptions = null;
      // The day is advanced first, so the modulo test below sees the new day count.
      this.canvas.advanceDay();
      // Every day that is not a multiple of seven leaves for the town scene and releases the
      // background and the canvas's guildScene reference. For example, reaching day 13 leaves,
      // while reaching day 14 keeps this scene.
      if (this.canvas.gameData.dayCount % 7 != 0) {
         this.canvas.setScene(this.canvas.stateTown);
         this.backgroundImage = null;
         this.canvas.guildScene = null;
         Runtime.getRuntime().gc();
      } else {
         // -99 has no case in paint, so the next frame resets state to 1 and selection to 0.
         this.state = -99;
      }

   }
}
