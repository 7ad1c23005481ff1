package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Stand-in for the Nokia UI API's image helper, which no registry serves: a mutable MIDP image
 * filled with the colour (MIDP's mutable images are opaque, so the alpha byte is not kept).
 */
public class DirectUtils {
	public static Image createImage(int width, int height, int argb) {
		Image image = Image.createImage(width, height);
		Graphics g = image.getGraphics();
		g.setColor(argb);
		g.fillRect(0, 0, width, height);
		return image;
	}
}
