/*
 * MIDlet entry point that builds the game canvas once, shows it whenever the app starts, and on
 * shutdown saves the game, closes the score store, stops the canvas timer and notifies the
 * platform.
 */
package game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class main extends MIDlet {
	private Display    display;
	private GameScreen canvas;
	public boolean     started = false;

	public main() {
		this.canvas = new GameScreen(this);
	}

	public void startApp() throws MIDletStateChangeException {
		if (this.display == null) {
			this.display = Display.getDisplay(this);
		}
		this.display.setCurrent(canvas);
	}

	public void pauseApp() {
	}

	public void destroyApp(boolean unconditional) {
		this.canvas.saveGame();
		// Close errors are swallowed so the timer is still cancelled and the platform still
		// notified.
		try {
			this.canvas.scoreStore.closeRecordStore();
		} catch (Exception e) {
		}
		this.canvas.timer.cancel();
		notifyDestroyed();
	}

	public void quit() {
		destroyApp(false);
	}
}
