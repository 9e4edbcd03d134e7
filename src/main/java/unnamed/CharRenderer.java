package unnamed;

import javax.microedition.lcdui.Graphics;

public final class CharRenderer {

	/**
	 * Draws one 8 by 8 box per char, 8 pixels apart, centred on ypos.
	 */
	public static void drawDots(Graphics g, String text, int xpos, int ypos) {
		g.setColor(0,0,0);
		int i;
		for(i = 0; i < text.length(); i++) {
			g.drawRect(xpos, ypos - 4, 8, 8);
			xpos = xpos + 8;
		}
	}
}
