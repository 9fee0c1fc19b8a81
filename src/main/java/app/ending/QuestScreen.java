/*
 * Plays the outing: the constructor decides the outcome and applies any reward, paint draws the
 * frame for the current step, and advance moves one step per key. Without an active task a random
 * event picks a negative start step; with a task, a skill-based roll either completes it through
 * completeTask and starts at step 0, 30 or 40, or leaves the failure run at step 100. A step no
 * case matches calls exit, which frees the text and advances the day.
 */
package app.ending;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import sample.GameCanvas;

public class QuestScreen {
	GameCanvas owner;

	Image background = null;

	String[] taskLabels = { "任务名称:", "", "任务失败" };
	String[] dialogLines = null;
	/**
	 * No entry is ever assigned, so every drawLine passes speaker 0.
	 */
	int[] speakers = null;

	int counter = 0;

	/**
	 * Indexes the script: paint maps each value to one frame, and an unmatched value ends the
	 * screen.
	 */
	int step = 0;

	int progress = 0;

	/**
	 * Selects which of paint's two switches runs.
	 */
	boolean taskMode = false;

	public QuestScreen(GameCanvas owner) {
		try {
			this.owner = owner;
			this.background = Image.createImage("/pics/tryst.png");
		} catch (Exception ex) {
		}
		this.speakers = new int[14];
		this.dialogLines = new String[14];
		if (owner.gameData.currentTask == -1) {
			this.taskMode = false;

			this.dialogLines[0] = "城外最近出现了魔兽。随着魔王的接近觉醒，";
			this.dialogLines[1] = "它们也不安分了。";
			this.dialogLines[2] = "我的家乡……由我自己来保护！";
			this.dialogLines[3] = "和魔王的战斗，我们一定会胜利！";
			this.dialogLines[4] = "风吹在脸上真舒服。雨淋在身上也别有滋味。";
			this.dialogLines[5] = "其实，我是忘了带伞了……";
			this.dialogLines[6] = "如果打败魔兽能像游戏里那样获得金钱就好了……";
			this.dialogLines[7] = "那样就不用愁没钱花了。";
			this.dialogLines[8] = "魔王就要觉醒了……这次我们有胜算吗？";
			this.dialogLines[9] = "我一定要加油训练，到时候才能帮的上忙。";
			this.dialogLines[10] = "在山上的洞穴里发现了盗贼的财宝。";
			this.dialogLines[11] = "在城外的森林中冥想，感觉魔力上升了。";
			this.dialogLines[12] = "干掉了几只敢在白天出没的魔物。";

			// random daily event: the start step selects which lines are shown
			this.step = owner.randomPercent() % 8 * -10;

			if (this.step == -20) {
				owner.gameData.money += 100;
			}
			if (this.step == -10) {
				owner.gameData.skillPoints[1] += 2;
			}
			if (this.step == 0)
				owner.gameData.skillPoints[0] += 1;
		} else {
			this.taskMode = true;
			this.dialogLines[13] = "我要锻炼得更强，之后再来挑战！";
			// The task name fills the middle slot of the label list shown after the story.
			this.taskLabels[1] = owner.gameData.taskNames[owner.gameData.currentTask];
			// Preset to the failure run; each successful branch overwrites it.
			this.step = 100;

			switch (owner.gameData.currentTask) {
			case 0:
				// The value passed to randomChance starts at 20 and moves 8 per skill point away
				// from the task's threshold: skillPoints[0] = 15 gives 20 + 5 * 8 = 60, while 10
				// points below gives -60.
				if (owner.randomChance(20 + (owner.gameData.skillPoints[0] - 10) * 8)) {
					this.dialogLines[0] = "没想到一个小女生能有这么多行李……真是累死了。";
					this.dialogLines[1] = "任务完成";
					this.dialogLines[2] = "获得100金";
					completeTask();
					this.step = 0;
				}
				break;
			case 1:
				if (owner.randomChance(20 + (owner.gameData.skillPoints[0] - 20) * 8)) {
					this.dialogLines[0] = "会和菲伍子爵这样的废物决斗的家伙，果然没什么本事。";
					this.dialogLines[1] = "轻松获胜！";
					this.dialogLines[2] = "获得骑士剑";
					completeTask();
					this.step = 0;
				}
				break;
			case 2:
				if (owner.randomChance(20 + (owner.gameData.skillPoints[0] - 50) * 8)) {
					this.dialogLines[0] = "现在的新人可真厉害……一对一教学差点被他们反制了。";
					this.dialogLines[1] = "好累，快点回家上膏药去……";
					this.dialogLines[2] = "获得《剑术心得》";
					completeTask();
					this.step = 0;
				}
				break;
			case 3:
				if (owner.randomChance(20 + (owner.gameData.skillPoints[0] - 60) * 8)) {
					this.dialogLines[0] = "有点棘手……但好在有卫队一起合作进攻，";
					this.dialogLines[1] = "最后还是将魔兽消灭了。";
					this.dialogLines[2] = "获得宁静手环";
					completeTask();
					this.step = 0;
				}
				break;
			case 4:
				if (owner.randomChance(20 + (owner.gameData.skillPoints[0] - 90) * 8)) {
					this.dialogLines[0] = "获得了圣剑！这下子，我的名字会传开了吧。";
					this.dialogLines[1] = "呵呵，圣剑勇者这个名字不错吧！";
					this.dialogLines[2] = "获得石中剑";
					completeTask();
					this.step = 0;
				}
				break;

			case 5:
				if (owner.randomChance(20 + (owner.gameData.skillPoints[1] - 10) * 8)) {
					this.dialogLines[0] = "我觉得，他不需要“硬皮术”，需要的是认真看书……";
					this.dialogLines[1] = "总觉得太简单了。";
					this.dialogLines[2] = "获得100金";
					completeTask();
					this.step = 0;
				}
				break;
			case 6:
				if (owner.randomChance(20 + (owner.gameData.skillPoints[1] - 20) * 8)) {
					this.dialogLines[0] = "每年一度的例行巡视，什么事也没发生。";
					this.dialogLines[1] = "总觉得太简单了。";
					this.dialogLines[2] = "获得魔女秘药";
					completeTask();
					this.step = 0;
				}
				break;

			case 7:
				if (owner.randomChance(20 + (owner.gameData.skillPoints[1] - 50) * 8)) {
					this.dialogLines[0] = "没想到瓦特大叔会拜托我……这次的试验听上去是很危险，";
					this.dialogLines[1] = "叫做什么“要你命3000第2次试爆”？我是不懂啦。";
					this.dialogLines[2] = "试验看上去成功了，可法师先生好象不满意的样子……";
					this.dialogLines[3] = "获得《魔法之素》";
					completeTask();
					// Four-line outcomes start at 30, so paint shows three story lines, then the
					// label list, then the reward in dialogLines[3].
					this.step = 30;
				}
				break;
			case 8:
				if (owner.randomChance(20 + (owner.gameData.skillPoints[1] - 60) * 8)) {
					this.dialogLines[0] = "没想到竟然有不只一只巫妖！差点就危险了。";
					this.dialogLines[1] = "要不是剑圣大人正好路过，还不知道会怎样呢！";
					this.dialogLines[2] = "我还要进一步磨炼啊。";
					this.dialogLines[3] = "获得魔法秘录";
					completeTask();
					this.step = 30;
				}
				break;

			case 9:
				if (owner.randomChance(20 + (owner.gameData.skillPoints[1] - 90) * 8)) {
					this.dialogLines[0] = "烈息飙火？这是龙的名字啊。";
					this.dialogLines[1] = "委托人也是龙……不得了的任务呢。";
					this.dialogLines[2] = "幸好这次的对象还通情理，要不然我必死无疑。";
					this.dialogLines[3] = "虽然报酬不错，但这种任务我再也不敢做了。";
					this.dialogLines[4] = "获得操龙法珠";
					completeTask();
					// The five-line outcome uses the 40 run, whose last frame shows
					// dialogLines[4].
					this.step = 40;
				}
				break;

			case 10:
				if (owner.randomChance(20 + (owner.gameData.skillPoints[2] - 10) * 8)) {
					this.dialogLines[0] = "锁打开了。这下伍德太太可以去参加她的聚会了。";
					this.dialogLines[1] = "我真为我自己骄傲。";
					this.dialogLines[2] = "获得100金";
					completeTask();
					this.step = 0;
				}
				break;
			case 11:
				if (owner.randomChance(20 + (owner.gameData.skillPoints[2] - 20) * 8)) {
					this.dialogLines[0] = "制药的过程很繁琐，但最后还是成功了。";
					this.dialogLines[1] = "我真佩服我自己。";
					this.dialogLines[2] = "获得研磨釜";
					completeTask();
					this.step = 0;
				}
				break;

			case 12:
				if (owner.randomChance(20 + (owner.gameData.skillPoints[2] - 50) * 8)) {
					this.dialogLines[0] = "设备一直被好好地维护着，我花的功夫比想象的要小。";
					this.dialogLines[1] = "杉尼先生真是个认真的人呢，这次我向他学到了不少东西。";
					this.dialogLines[2] = "获得《金工教材》";
					completeTask();
					this.step = 0;
				}
				break;

			case 13:
				if (owner.randomChance(20 + (owner.gameData.skillPoints[2] - 60) * 8)) {
					this.dialogLines[0] = "为了爱而努力的人身上闪着光辉呢……";
					this.dialogLines[1] = "我真的很高兴我能帮上忙。";
					this.dialogLines[2] = "看到他们夫妻幸福的样子，心里很是开心。";
					this.dialogLines[3] = "获得星之泪";
					completeTask();
					this.step = 30;
				}
				break;

			case 14:
				if (owner.randomChance(20 + (owner.gameData.skillPoints[2] - 90) * 8)) {
					this.dialogLines[0] = "不愧是炼金术的最高成就，";
					this.dialogLines[1] = "这次的成功使我领略到了炼金术的最大奥秘，";
					this.dialogLines[2] = "并且领悟到了生命的最高意义。";
					this.dialogLines[3] = "获得贤者之石";
					completeTask();
					this.step = 30;
				}
				break;

			case 15:
				// This task uses a fixed 20 that no skill changes.
				if (owner.randomChance(20)) {
					this.dialogLines[0] = "真是一次九死一生的冒险，但我回来了！";
					this.dialogLines[1] = "我成了英雄！说起来，恶龙并没怎么在意公主，";
					this.dialogLines[2] = "它更在意的是公主身边的一头驴子？";
					this.dialogLines[3] = "获得英雄之证";
					completeTask();
					this.step = 30;
				}
				break;
			}

		}
	}

	/**
	 * The reward depends on currentTask % 5. Position 0 adds 5 to skillPoints[3] plus 100 money, 1
	 * adds 5, 2 adds 10 and an item, 3 adds 10, and 4 adds 30. Task 7 is position 2.
	 */
	void completeTask() {
		// The label list shown after the story reads this slot, so success replaces the failure
		// text the field starts with.
		this.taskLabels[2] = "任务完成";

		owner.gameData.eventFlags[owner.gameData.currentTask] = true;
		if (owner.gameData.currentTask % 5 == 0) {
			owner.gameData.skillPoints[3] += 5;
			owner.gameData.money += 100;
		} else if (owner.gameData.currentTask % 5 == 1) {
			owner.gameData.skillPoints[3] += 5;
		} else if (owner.gameData.currentTask % 5 == 2) {
			owner.gameData.skillPoints[3] += 10;
			// The slot follows job by integer division: jobs 0 to 4 use slot 6, jobs 5 to 9 slot
			// 7.
			owner.gameData.itemCounts[(owner.gameData.job / 5 + 6)]++;
		} else if (owner.gameData.currentTask % 5 == 3) {
			owner.gameData.skillPoints[3] += 10;
		} else if (owner.gameData.currentTask % 5 == 4) {
			owner.gameData.skillPoints[3] += 30;
		}

		// currentTask is reset only after both flag arrays are indexed with it; resetting earlier
		// would index with -1.
		owner.gameData.taskCompleted[owner.gameData.currentTask] = true;
		owner.gameData.currentTask = -1;
	}

	public void paint(Graphics g) {
		g.drawImage(this.background, 0, 0, 4 | 0x10);
		owner.drawMessageBackground(g);
		if (!this.taskMode) {
			switch (this.step) {
			case -70:
				// Each event shows its first line at a multiple of 10 and, for -70 through -30, a
				// second line one step later; the step after that falls to default.
				drawLine(g, 0);
				break;
			case -69:
				drawLine(g, 1);
				break;
			case -60:
				drawLine(g, 2);
				break;
			case -59:
				drawLine(g, 3);
				break;
			case -50:
				drawLine(g, 4);
				break;
			case -49:
				drawLine(g, 5);
				break;
			case -40:
				drawLine(g, 6);
				break;
			case -39:
				drawLine(g, 7);
				break;
			case -30:
				drawLine(g, 8);
				break;
			case -29:
				drawLine(g, 9);
				break;
			case -20:
				drawLine(g, 10);
				break;
			case -10:
				drawLine(g, 11);
				break;
			case 0:
				drawLine(g, 12);
				break;
			default:
				// Single-line events reach here one step after their line, e.g. -20 then -19.
				exit();
			}
		} else {
			switch (this.step) {
			case 0:
				drawLine(g, 0);
				break;
			case 1:
				drawLine(g, 1);
				break;
			case 2:
				// Success run from 0: two lines, the label list, dialogLines[2], then exit at step
				// 4.
				owner.drawOptionListWithSide(g, -1, taskLabels);
				break;
			case 3:
				owner.drawDialog(g, this.dialogLines[2]);
				break;
			case 30:
				drawLine(g, 0);
				break;
			case 31:
				drawLine(g, 1);
				break;
			case 32:
				drawLine(g, 2);
				break;
			case 33:
				owner.drawOptionListWithSide(g, -1, taskLabels);
				break;
			case 34:
				owner.drawDialog(g, this.dialogLines[3]);
				break;
			case 40:
				drawLine(g, 0);
				break;
			case 41:
				drawLine(g, 1);
				break;
			case 42:
				drawLine(g, 2);
				break;
			case 43:
				drawLine(g, 3);
				break;
			case 44:
				owner.drawOptionListWithSide(g, -1, taskLabels);
				break;
			case 45:
				owner.drawDialog(g, this.dialogLines[4]);
				break;
			case 100:
				drawLine(g, 13);
				break;
			case 101:
				owner.drawOptionListWithSide(g, -1, taskLabels);
				break;
			default:
				exit();
			}
		}
	}

	public void advance(int keyCode) {
		// Any key advances exactly one frame; keyCode is not read.
		this.step += 1;
	}

	void drawLine(Graphics g, int idx) {
		owner.drawDialogText(g, this.speakers[idx], this.dialogLines[idx]);
	}

	void exit() {
		// The text arrays are released before the day advances; the step left afterwards matches
		// no case, so paint reads none of them again.
		this.taskLabels = null;
		this.dialogLines = null;
		this.speakers = null;
		owner.advanceDay();
		// When dayCount is not a multiple of 7, control goes to scene 60 and this screen's image
		// and outOfTownScene are dropped. Otherwise step becomes -99, which no case matches.
		if (owner.gameData.dayCount % 7 != 0) {
			owner.setScene(owner.stateTown);
			this.background = null;
			owner.outOfTownScene = null;
			Runtime.getRuntime().gc();
			return;
		}
		this.step = -99;
	}
}
