/*
 * Holds one drawable piece of text with its own colours, style and size, or a CharRenderer that
 * draws a box per char instead, plus static string helpers. The text constructor measures width
 * and height once in the system face. paint uses that same face, draws the background box first
 * and then the text.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TextItem {
	public int selectedIndex;	// Индекс выделения, -1 - без выделения
	public String text;			// Текст
	public int textColor;		// Цвет текста
	public int backColor;		// Цвет фона
	public int fontStyle;		// Стиль шрифта
	public int fontSize;		// Размер шрифта
	public int textWidth;		// Ширина текста
	public int textHeight;		// Высота текста
	public Image icon;			// Иконка
	public TextView parent;	// Родитель
	public CharRenderer renderer;

	// Обычная линия, типа обычного текста
	public TextItem(TextView parent, String text, int color, int background, int style, int size) {
		this.parent = parent;
		icon = null;
		this.text = null;
		selectedIndex = -1;
		renderer = null;
		this.text = text;
		this.textColor = color;
		this.backColor = background;
		this.fontStyle = style;
		this.fontSize = size;
		// The system face is used both here and in paint, so the width measured here matches what
		// is drawn.
		Font f = Font.getFont(Font.FACE_SYSTEM, style, size);
		this.textWidth = f.stringWidth(text);
		this.textHeight = f.getHeight();
	}
	// Линия с рисунками
	public TextItem(TextView parent, String text, CharRenderer renderer) {
		this.parent = parent;
		icon = null;
		this.text = null;
		selectedIndex = -1;
		this.renderer = null;
		this.text = text;
		this.renderer = renderer;
        // Eight pixels per char, matching the 8-pixel step in CharRenderer.drawDots. Height 0
        // makes paint centre the boxes on dy.
        this.textWidth = text.length() << 3;
		this.textHeight = 0;
	}
	public void paint(Graphics g, int dx, int dy) {
		if(parent.cursorBounds != null && selectedIndex > -1)
			if(selectedIndex < 0) return;
		if(text == null) return;
		if(renderer != null) {
			CharRenderer.drawDots(g, text, dx, dy + textHeight);
			return;
		}
		Font f = Font.getFont(Font.FACE_SYSTEM, fontStyle, fontSize);
		g.setFont(f);
		// 0x00FFFFFF counts as no background, so only other colours fill a box behind the text.
		if(backColor != 0x00FFFFFF) {
			g.setColor(backColor);
			g.fillRect(dx, dy + textHeight - f.getHeight(), f.stringWidth(text), f.getHeight());
		}
		g.setColor(textColor);
		g.drawString(text, dx, dy + textHeight - f.getHeight(), Graphics.TOP | Graphics.LEFT);
	}

    public TextItem() {
    }

    /**
     * Text before the first comma, or the whole string when there is none; "a,b,c" gives "a".
     */
    public static String beforeComma(String str)
	{
		int pos = -1;
		if( (pos = str.indexOf(",")) >= 0)
		{
			return str.substring(0, pos);
		}
		return str;
	}
	/**
	 * Text after the first comma; "a,b,c" gives "b,c", and a string with no comma comes back
	 * whole.
	 */
	public static String afterComma(String str)
	{
		int pos = -1;
		if( (pos = str.indexOf(",")) >= 0)
		{
			return str.substring(pos + 1);
		}
		return str;
	}
	/**
	 * Keeps empty pieces: split("a  b", " ") gives "a", "", "b", and a trailing delimiter adds a
	 * trailing "". Null input gives null, and "" or an empty delimiter gives a one-element array.
	 */
	public static String[] split(String str, String dem)
	{
		if (str == null) 
			return null;
		if (str.equals("") || dem == null || dem.length() == 0) 
			return new String[] { str };
		Vector v = new Vector();
		int lastPt = 0;
		for (int pt = str.indexOf(dem, lastPt); pt != -1;	pt = str.indexOf(dem, lastPt)) 
		{
			v.addElement(str.substring(lastPt, pt));
			lastPt = pt + dem.length();
		}
		v.addElement(str.substring(lastPt));
		String[] ret = new String[v.size()];
		for (int i = 0; i < ret.length; i++)
			ret[i] = (String)v.elementAt(i);
		return ret;
	}
	public static boolean isEmptyString(String str)
	{
		if ((str == null) || str.equals("") || str.getBytes().length == 0)
			return true;
		return false;
	}
	public static boolean isChannelName(String str)
	{
		// An empty string defaults to ' ', so it is never counted as a channel name.
		char peek = ' ';
		if (str.length() > 0) 
			peek = str.charAt(0);
		if ((peek == '#') || (peek == '&') || (peek == '!')) 
			return true;
		return false;
	}
}
