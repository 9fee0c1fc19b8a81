/*
 * Runs the fortune-telling stop as a state machine shared by paint and handleKey: state 0 greets,
 * a key opens the menu in state 1, choosing the first item moves to state 10, and further keys
 * step through the reply and an affection readout. Leaving calls exit, which advances the day.
 */
package app.ending;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import sample.GameCanvas;

public class FortuneScreen {
	GameCanvas owner = null;
	Image background = null;

	int state = 0;
	int selected = 0;

	int[] optionIds = null;
	String[] optionTexts = null;
	String[] menuItems = { "占　卜", "离　开" };

	public FortuneScreen(GameCanvas owner) {
		this.owner = owner;
		try {
			this.background = Image.createImage("/pics/augury.png");
		} catch (Exception e) {
			e.printStackTrace();
		}
		this.optionIds = new int[2];
		this.optionTexts = new String[2];

		this.optionIds[0] = 11;
		this.optionTexts[0] = "想知道大家对你的感觉吗？来占一卜吧，只要10元！";

		this.optionIds[1] = 11;
		this.optionTexts[1] = "嘿嘿嘿……大致是这个样子。";
	}

	public void paint(Graphics g) {
		try {
			// Anchor 4 | 0x10 is Graphics.LEFT | TOP, so the picture's top-left corner sits at the
			// origin.
			g.drawImage(this.background, 0, 0, 4 | 0x10);
			owner.drawMessageBackground(g);

			switch (this.state) {
			case 0:
				drawOption(g, 0);
				break;
			case 1:
				owner.drawOptionListWithSide(g, this.selected, this.menuItems);
				break;
			case 10:
				drawOption(g, 1);
				break;
			case 11:
				drawStats(g);
				break;
			// Reached at state 12, after the stats screen, because handleKey's default branch
			// keeps adding 1; this returns to the menu with the cursor on the first item.
			default:
				this.state = 1;
				this.selected = 0;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void handleKey(int key) {
		switch (this.state) {
		case 1:
			this.selected = owner.wrapIndex(key, this.selected,
					this.menuItems.length);
			if ((key == -6) || (key == -5)) {
				if (this.selected == 0) {
					this.state = 10;
					// The 10 is taken as soon as the choice is made, before the reply and stats
					// screens.
					owner.gameData.money -= 10;
				}
				if (this.selected == 1) {
					this.exit();
				}
				this.selected = 0;
			} else if (key == -7) {
				this.exit();
			}
			break;
		default:
			this.state += 1;
		}
	}

	void drawStats(Graphics g) {
		String[] taskLabels = {
				new StringBuffer().append("亚妮: ").append(owner.gameData.affection[0])
						.toString(),
				new StringBuffer().append("梅琳: ").append(owner.gameData.affection[1])
						.toString(),
				new StringBuffer().append("温蒂: ").append(owner.gameData.affection[2])
						.toString() };
		owner.drawOptionListWithSide(g, -1, taskLabels);
	}

	void drawOption(Graphics g, int index) {
		owner.drawDialogText(g, this.optionIds[index],
				this.optionTexts[index]);
	}

	public void exit() {
		this.optionIds = null;
		this.optionTexts = null;
		this.menuItems = null;

		owner.advanceDay();

		// On every seventh day the screen stays, parked at state -99; otherwise the image and the
		// owner's reference are dropped so gc can reclaim them.
		if (owner.gameData.dayCount % 7 != 0) {
			owner.setScene(owner.stateTown);
			this.background = null;
			owner.fortuneScene = null;
			Runtime.getRuntime().gc();
		} else {
			this.state = -99;
		}
	}
}
