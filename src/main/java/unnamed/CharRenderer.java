package unnamed;

import javax.microedition.lcdui.Graphics;

public final class CharRenderer {

	/**
	 * Draws one box per char, 8 pixels apart; the third and fourth drawRect arguments are passed
	 * as width and height.
	 */
	public static void drawDots(Graphics g, String text, int xpos, int ypos) {
		g.setColor(0,0,0);
		int i;
		for(i = 0; i < text.length(); i++) {
			g.drawRect(xpos, ypos - 4, xpos + 8, ypos + 4);
			xpos = xpos + 8;
		}
	}
}
