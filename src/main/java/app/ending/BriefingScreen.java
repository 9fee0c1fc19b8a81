/*
 * Shows a fixed three-line monologue, one line per page, over the home and message backgrounds,
 * then a week-transition page. The caller pairs paint with advance to step through the pages. The
 * first paint after page 3 calls finish, which drops the text, clears the canvas's introScene
 * reference and switches the canvas to stateHome.
 */
package app.ending;

import javax.microedition.lcdui.Graphics;

import sample.GameCanvas;

public class BriefingScreen
{
	GameCanvas canvas = null;
	String[] texts = null;
	int[] speakers = null;
	int page = 0;

	public BriefingScreen(GameCanvas canvas)
	{
		this.canvas = canvas;
		
		// 情节文本
		speakers = new int[3];
		texts = new String[3];
		
		speakers[0] = 0;
		texts[0] = "大家都为了大决战在做准备。我也不能落后！";
		
		speakers[1] = 0;
		texts[1] = "我的家乡，我来守护！抓紧这三个月的时间训练自己。";

		speakers[2] = 0;
		texts[2] = "一定要在最后有出色的表现！";
	}

	public void paint(Graphics g)
	{
		try
		{
			canvas.drawHomeBackground(g);
			canvas.drawMessageBackground(g);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		
		// 绘制剧情
		switch (page)
		{
			case 0:
				drawSpeech(g, 0);
				break;
			case 1:
				drawSpeech(g, 1);
				break;
			case 2:
				drawSpeech(g, 2);
				break;
			case 3:
				canvas.drawWeekTransition(g);
				break;
			// Reached once page is 4 or more; finish nulls texts and speakers, so no speech page
			// can be drawn afterwards.
			default:
				finish();
		}
	}

	/**
	 * The action value is ignored: each call moves exactly one page, so four calls after
	 * construction reach the finishing branch.
	 */
	public void advance(int action)
	{
		page = page + 1;
	}

	void drawSpeech(Graphics g, int index)
	{
		canvas.drawDialogText(g, speakers[index], texts[index]);
	}

	void finish()
	{
		speakers = null;
		texts = null;
		canvas.introScene = null;
		
		canvas.setScene(canvas.stateHome);
		
		Runtime.getRuntime().gc();
	}
}
