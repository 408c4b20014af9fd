// Stand-in for the phone maker's DirectGraphics, which no registry serves: draws an image
// mirrored (8192) or turned counter-clockwise (90, 180, 270) through MIDP 2.0 drawRegion.
// Not packed into the game's JAR.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class DirectGraphics
{
	private Graphics g;

	DirectGraphics(Graphics g)
	{
		this.g = g;
	}

	public void drawImage(Image img, int x, int y, int anchor, int manipulation)
	{
		int transform = Sprite.TRANS_NONE;
		// Nokia counts rotations counter-clockwise, Sprite clockwise
		if (manipulation == 8192) transform = Sprite.TRANS_MIRROR;
		if (manipulation == 90) transform = Sprite.TRANS_ROT270;
		if (manipulation == 180) transform = Sprite.TRANS_ROT180;
		if (manipulation == 270) transform = Sprite.TRANS_ROT90;

		g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, anchor);
	}
}
