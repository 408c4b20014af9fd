// Stand-in for the phone maker's FullCanvas, which no registry serves: a Canvas that covers the
// whole screen, so the soft keys reach keyPressed as -6 and -7. Not packed into the game's JAR.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas
{
	protected FullCanvas()
	{
		setFullScreenMode(true);
	}
}
