/*
 * Runs one visit to a location as a step-driven dialogue with the character in slot 1, the slot
 * used for affection, skill points, first-meeting flag and ending. The constructor picks one
 * script from game state and sets the starting step. paint draws whatever the current step shows,
 * and handleKey moves the step forward or branches it. A step that paint does not list falls
 * through to the three-option menu at step 1. Leaving calls finish, which hands control to the
 * town or an ending screen and drops this screen's references.
 */
package app.ending;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import sample.GameCanvas;
import sample.MIDlet_Main;

public class DialogScreen {
		GameCanvas game = null;

		Image backgroundImage = null;
		Image eyesImage = null;

		/**
		 * Current position in the script. Negative values, 0, 1 and the 100s to 500s each name one
		 * screen state in paint.
		 */
		int step = 0;

		int choice = 0;
		/**
		 * Parallel to lines. Each entry is the speaker shown for the line with the same index, and
		 * unset entries default to 0.
		 */
		int pendingIndex = -1;

		int[] speakerIds = null;
		String[] lines = null;

		String[] options = new String[]{"学习魔法", "赠送礼物", "离　开"};

		boolean passed = false;

		public DialogScreen(GameCanvas game) {
			this.game = game;
			// Resets the shared animation frames so the background and character animations start
			// from frame 0 on each visit.
			this.game.bgFrame = 0;
			this.game.charFrame = 0;

			try {
				backgroundImage = Image.createImage("/pics/hotel.png");
				eyesImage = Image.createImage("/pics/mmeyes1.png");
			} catch (Exception e) {
				e.printStackTrace();
			}

			speakerIds = new int[15];
			lines = new String[15];

			speakerIds[0] = 0;
			lines[0] = "菜鸟魔法师聚集的魔法学院。要小心忽然飞过来的魔法飞弹。";
			speakerIds[1] = 0;
			lines[1] = "物质位面，八相转化，心灵传送……太复杂搞不懂啦！";
			speakerIds[2] = 0;
			lines[2] = "今天的冥想效果不错。";
			speakerIds[3] = 0;
			lines[3] = "大法师雷斯林今天给我们上了一课，学到了不少东西。";
			speakerIds[4] = 7;
			lines[4] = "谢谢！你是个有趣的家伙!";
			speakerIds[6] = 7;
			lines[6] = "你说这是送我的礼物？你的品味可真怪……";
			speakerIds[7] = 0;
			lines[7] = "忘记带礼物了！";
			// Placeholder for the learning result, which handleKey overwrites before step 140
			// draws it.
			lines[8] = "";

			if (game.endingReached) {
				speakerIds[0] = 7;
				lines[0] = "你好！梅琳要去前线了！要和师父一起去打魔族！很帅吧！";
				speakerIds[1] = 7;
				lines[1] = "等我从前线回来，你就不能再叫我菜鸟法师了！";
				speakerIds[2] = 7;
				lines[2] = "什么？你说要和我一起去？为什么？你说……你喜欢我？";
				speakerIds[3] = 7;
				lines[3] = "怎么忽然这么说……讨厌啦！";
				speakerIds[4] = 7;
				lines[4] = "不是，我不是说讨厌你……我只是太高兴了。";
				speakerIds[5] = 7;
				lines[5] = "知道我等你说这话等多久了吗？你这迟钝的家伙！";
				speakerIds[6] = 7;
				lines[6] = "今天是我最高兴的一天了。";
				speakerIds[7] = 7;
				lines[7] = "来，我们一起去战场吧。我们会是最好的搭档！";
				speakerIds[8] = 7;
				lines[8] = "嗯嗯，我对你是有好感没错啦。不过抱歉，不行。";
				speakerIds[9] = 7;
				lines[9] = "我的心已经给大法师师父了！啊啊……师父，你真是太帅了！";
				speakerIds[10] = 7;
				lines[10] = "师父不是老头！他才三十而已！";
				speakerIds[11] = 7;
				lines[11] = "怎么忽然变得沮丧了？振作点！对了，你要去前线了对吧？";
				speakerIds[12] = 7;
				lines[12] = "加油哦！说不定我还能遇上你。到时候，我一定成为大法师了！";

				step = 500;
				return;
			}

			if (game.gameData.firstMeeting[1]) {
				speakerIds[9] = 0;
				lines[9] = "魔法师们在这里修业。我要不要也当个魔法师？";
				speakerIds[10] = 7;
				lines[10] = "前面的！小心躲开！";
				speakerIds[11] = 0;
				lines[11] = "好险！你是……梅琳！难怪！";
				speakerIds[12] = 0;
				lines[12] = "我说怎么大白天会飞火球，原来是你这个菜鸟法师！";
				speakerIds[13] = 7;
				lines[13] = "什么菜鸟法师！要叫我未来的大法师！";
				speakerIds[14] = 0;
				lines[14] = "叫什么都行，只要你别再这么冒失……";

				game.gameData.firstMeeting[1] = false;
				step = -15;
				return;
			}

			if (game.gameData.eventFlags[6]) {
				speakerIds[9] = 7;
				lines[9] = "喂，你！帮我个忙，把魔女秘药给我好不好？";
				speakerIds[10] = 0;
				lines[10] = "你怎么知道的？";
				speakerIds[11] = 7;
				lines[11] = "神官彼得是我叔叔，他告诉我的。给我好吗？你拿着也没用。";
				speakerIds[12] = 0;
				lines[12] = "梅琳大法师的要求，我怎么会拒绝呢。";
				speakerIds[13] = 7;
				lines[13] = "嘿嘿，你真好！谢啦！等我做出飞天扫帚，第一个就给你看！";
				speakerIds[14] = 0;
				lines[14] = "（不愧是菜鸟法师……连飞天扫帚都不会做。）";

				game.gameData.eventFlags[6] = false;
				game.gameData.affection[1] += 5;
				step = 300;
				return;
			}

			if (game.gameData.eventFlags[8]) {
				speakerIds[9] = 7;
				lines[9] = "呜呜……我还是没做出飞天扫帚。一定是配方错了！";
				speakerIds[10] = 0;
				lines[10] = "（魔法秘录上有记载配方。）";
				speakerIds[11] = 0;
				lines[11] = "我最近拿到本魔法秘录，上面说不定有你要的配方，要吗？";
				speakerIds[12] = 7;
				lines[12] = "要！要！谢谢，你帮我大忙了！";

				game.gameData.eventFlags[8] = false;
				game.gameData.affection[1] += 10;
				step = 400;
				return;
			}
		}

		public void paint(Graphics graphics) {
			try {
				game.drawAnimatedBackground(graphics, backgroundImage, eyesImage);

				// Some steps move forward by themselves. At 141, 221 and 231 paint calls
				// advanceDay once and bumps step past the case, so the next paint reaches default
				// and returns to the menu.
				switch (step) {
					case -15:
						drawLine(graphics, 9);
						break;
					case -14:
						drawLine(graphics, 10);
						break;
					case -13:
						drawLine(graphics, 11);
						break;
					case -12:
						drawLine(graphics, 12);
						break;
					case -11:
						drawLine(graphics, 13);
						break;
					case -10:
						drawLine(graphics, 14);
						break;
					case 0:
						drawLine(graphics, 0);
						break;
					case 1:
						game.drawOptionListWithSide(graphics, choice, options);
						break;
					case 110:
						drawLine(graphics, 1);
						break;
					case 120:
						drawLine(graphics, 2);
						break;
					case 130:
						drawLine(graphics, 3);
						break;
					case 140:
						game.drawDialog(graphics, lines[8]);
						break;
					case 141:
						game.advanceDay();
						++step;
						break;
					case 200:
						drawLine(graphics, 7);
						break;
					case 210:
						game.drawOptionListWithSide(graphics, choice, game.getAvailableNames());
						break;
					case 220:
						drawLine(graphics, 4);
						game.drawAnimatedCharacter(graphics);
						break;
					case 221:
						game.advanceDay();
						++step;
						break;
					case 230:
						drawLine(graphics, 6);
						break;
					case 231:
						game.advanceDay();
						++step;
						break;
					case 300:
						drawLine(graphics, 9);
						break;
					case 301:
						drawLine(graphics, 10);
						break;
					case 302:
						drawLine(graphics, 11);
						break;
					case 303:
						drawLine(graphics, 12);
						break;
					case 304:
						drawLine(graphics, 13);
						game.drawAnimatedCharacter(graphics);
						break;
					case 305:
						drawLine(graphics, 14);
						break;
					case 400:
						drawLine(graphics, 9);
						break;
					case 401:
						drawLine(graphics, 10);
						break;
					case 402:
						drawLine(graphics, 11);
						break;
					case 403:
						drawLine(graphics, 12);
						game.drawAnimatedCharacter(graphics);
						break;
					case 500:
						drawLine(graphics, 0);
						break;
					case 501:
						drawLine(graphics, 1);
						break;
					case 502:
						drawLine(graphics, 2);
						break;
					case 510:
						drawLine(graphics, 3);
						break;
					case 511:
						drawLine(graphics, 4);
						break;
					case 512:
						drawLine(graphics, 5);
						break;
					case 513:
						drawLine(graphics, 6);
						break;
					case 514:
						drawLine(graphics, 7);
						break;
					case 515:
						finish();
						break;
					case 520:
						drawLine(graphics, 8);
						break;
					case 521:
						drawLine(graphics, 9);
						break;
					case 522:
						drawLine(graphics, 10);
						break;
					case 523:
						drawLine(graphics, 11);
						break;
					case 524:
						drawLine(graphics, 12);
						break;
					case 525:
						finish();
						break;
					// Catches every step that ends a branch. For example, after 141 advances the
					// day, step becomes 142, and this resets step to 1 with the first option
					// highlighted.
					default:
						step = 1;
						choice = 0;
						break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public void handleKey(int key) {
			switch (step) {
				case 1: {
					choice = game.wrapIndex(key, choice, options.length);
					// -6 and -5 confirm, -7 leaves
					if (key == -6 || key == -5) {
						if (choice == 0) {
							int level = game.randomPercent() % 3 + 1;
							lines[8] = new StringBuffer().append("魔法上升了").append(level).append("点").toString();
							game.gameData.skillPoints[1] += level;
							step = 100 + 10 * level;
						}

						if (choice == 1) {
							if (game.getAvailableNames() == null) {
								step = 200;
							} else {
								step = 210;
							}
						}

						if (choice == 2) {
							finish();
						}

						// Resets the highlight so the next list opened starts at its first entry.
						choice = 0;
					}
					else if (key == -7) {
						finish();
					}
					break;
				}
				case 110:
				case 120:
				case 130:
					// Any key after the learning line moves on to the gain message at 140.
					step = 140;
					break;
				case 210: {
					String[] names = game.getAvailableNames();
					choice = game.wrapIndex(key, choice, game.getAvailableNames().length);
					if (key == -6 || key == -5) {
						if (names[choice].equals(MIDlet_Main.itemNames[1])) {
							step = 220;
							--game.gameData.itemCounts[1];
							game.gameData.affection[1] += 3;
						} else if (names[choice].equals(MIDlet_Main.itemNames[4])) {
							step = 220;
							--game.gameData.itemCounts[4];
							game.gameData.affection[1] += 6;
						} else if (names[choice].equals(MIDlet_Main.itemNames[0])) {
							step = 230;
							--game.gameData.itemCounts[0];
						} else if (names[choice].equals(MIDlet_Main.itemNames[2])) {
							step = 230;
							--game.gameData.itemCounts[2];
						} else if (names[choice].equals(MIDlet_Main.itemNames[3])) {
							step = 230;
							--game.gameData.itemCounts[3];
						} else if (names[choice].equals(MIDlet_Main.itemNames[5])) {
							step = 230;
							--game.gameData.itemCounts[5];
						}

						choice = 0;
					}
					else if (key == -7) {
						choice = 0;
						// 331 has no case in paint, so cancelling the gift list returns to the
						// menu.
						step = 331;
					}
					break;
				}

				case 502:
					// Affection of 90 or more selects the accepting branch and sets passed, which
					// finish forwards to EndingScreen.
					if(game.gameData.affection[1] >= 90) {
						passed = true;
						step = 510;
					} else {
						step = 520;
					}
					break;

				default:
					// Plain dialogue steps advance by one per key. A step that lands on an
					// unlisted value is sent back to the menu by paint.
					++step;
					break;
			}
		}

		void drawLine(Graphics graphics, int index) {
			game.drawDialogText(graphics, speakerIds[index], lines[index]);
		}

		void finish() {
			// In the ending path, step 515 or 525 opens the ending screen and switches to scene
			// 99. Otherwise control returns to the town scene.
			if (game.endingReached) {
				game.resultScene = null;
				game.resultScene = new EndingScreen(game, 1, passed);
				game.setScene(99);
			} else {
				game.setScene(game.stateTown);
			}

			// Releases the images and script arrays, clears the game's reference to this scene,
			// and requests garbage collection.
			backgroundImage = null;
			eyesImage = null;
			speakerIds = null;
			lines = null;
			options = null;
			game.academyScene = null;
			Runtime.getRuntime().gc();
		}
	}
