/*
 * MIDlet entry point that builds one GameCanvas on first start, shows it, and keeps static handles
 * to itself and the canvas for the static exit routine.
 */
package sample;

import app.ending.GameState;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class MIDlet_Main extends MIDlet
{
	public static final int	START_INDEX	= 0;

	/**
	 * Index-matched with itemNames: entry i is the price of item i, and both arrays hold ten
	 * entries.
	 */
	public static final int[]		prices			= new int[] {50, 50, 50, 200, 200, 200, 500, 500, 500, 500};

	public static final String[]	itemNames		= new String[] {"护臂", "魔法卷轴", "布娃娃", "金属硬铠", "凤凰羽", "手链", "剑术心得", "魔法之素", "金工教材", "水 晶 球"};

	public static MIDlet_Main	instance;
	public static GameCanvas	canvas;
	public GameState			gameData;

	static Display				display;
	boolean						started			= false;

	public void startApp()
	{
		// startApp runs again after a resume, so this guard keeps the existing canvas instead of
		// rebuilding it.
		if (!started)
		{
			instance = this;
			System.out.println("before init:" + Runtime.getRuntime().freeMemory());
			canvas = new GameCanvas();
			System.out.println("after init:" + Runtime.getRuntime().freeMemory());
			Display.getDisplay(this).setCurrent(canvas);
			started = true;
		}
	}

	public void pauseApp()
	{
	}

	public void destroyApp(boolean unconditional)
	{

	}

	public MIDlet_Main()
	{
		display = Display.getDisplay(this);
	}

	public static void exit()
	{
		// Relies on startApp having set instance first.
		instance.destroyApp(true);
		instance.notifyDestroyed();
		instance = null;
	}
}
