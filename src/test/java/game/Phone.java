package game;

import java.util.Random;

import javax.microedition.lcdui.Display;

import org.microemu.app.Headless;

/**
 * Test helper: the real MIDlet in MicroEmulator's headless device, its frame timer stopped, so a
 * test steps the frames and holds the keys the way the timer and the phone would.
 */
class Phone
{
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT1 = -6, SOFT2 = -7, STAR = 42;

	static GameScreen screen;

	static GameScreen boot() throws Exception
	{
		if (screen == null)
		{
			// A new start builds its buffers anew, as in a new VM
			GameScreen.screenGraphics = null;
			GameScreen.worldGraphics = null;
			GameScreen.state = 0;
			Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "game.main"});
			long end = System.currentTimeMillis() + 30000;
			while (GameScreen.state != 10 && System.currentTimeMillis() < end) Thread.sleep(20);
			GameScreen.timer.cancel();
			Thread.sleep(100);
			screen = (GameScreen) Display.getDisplay(GameScreen.midlet).getCurrent();
		}
		return screen;
	}

	static void frames(int n)
	{
		for (int i = 0; i < n; i++) screen.updateFrame();
	}

	static void hold(int key, int n)
	{
		screen.keyPressed(key);
		frames(n);
		screen.keyReleased(key);
		frames(1);
	}

	static void tap(int key)
	{
		hold(key, 1);
	}

	// The title screen, as after the LOADING banner
	static GameScreen title() throws Exception
	{
		boot();
		GameScreen.state = 72;
		frames(1);
		return screen;
	}

	// Level index n opened as after the story, with its start banner over; the bosses' dice are
	// seeded so that a test runs the same each time
	static GameScreen play(int n) throws Exception
	{
		title();
		GameScreen.random = new Random(n);
		GameScreen.level = n;
		GameScreen.lives = 5;
		GameScreen.score = 0;
		GameScreen.paused = 0;
		GameScreen.transitionPos = 68;
		GameScreen.state = 11;
		frames(45);
		return screen;
	}

	// Stands the player in map column col with the feet on map row floor, the camera following
	static void place(int col, int floor)
	{
		GameScreen.playerX = col * 16000 + 8000;
		GameScreen.playerY = floor * 16000 - 20000;
		GameScreen.cameraX = Math.max(0, Math.min(GameScreen.playerX - 64000, (GameScreen.levelWidth - 9) * 16000));
		screen.scrollCamera(4, 0);
		screen.redrawEdge(0);
	}
}
