// Stand-in for the phone maker's DirectUtils, which no registry serves: hands out the
// DirectGraphics of a Graphics. Not packed into the game's JAR.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

public class DirectUtils
{
	public static DirectGraphics getDirectGraphics(Graphics g)
	{
		return new DirectGraphics(g);
	}
}
