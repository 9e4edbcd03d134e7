package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class GraphicsUtil {

    /**
     * Four copies offset by one pixel form the outline, then the text is drawn on top. Anchor 0
     * means TOP|LEFT in MIDP.
     */
    public static void drawOutlinedText(Graphics graphics, Font font, String text, int x, int y, int textColor, int outlineColor) {
        graphics.setFont(font);
        graphics.setColor(outlineColor);
        graphics.drawString(text, x - 1, y, 0);
        graphics.drawString(text, x + 1, y, 0);
        graphics.drawString(text, x, y - 1, 0);
        graphics.drawString(text, x, y + 1, 0);
        graphics.setColor(textColor);
        graphics.drawString(text, x, y, 0);
    }

    public static String[] wrapByFontWidth(String text, Font font, int maxWidth) {
        Vector lines = new Vector();
        while (text.length() > 0) {
            int end;
            // Shrinks the prefix one character at a time from the whole remainder until it fits.
            // Each line is the longest prefix that fits, with no word-boundary handling, and holds
            // at least one character even when that one is wider than maxWidth.
            for (end = text.length(); end > 1 & font.substringWidth(text, 0, end) > maxWidth;) {
                end--;
            }
            lines.addElement(text.substring(0, end));
            text = text.substring(end);
        }
        String[] result = new String[lines.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = (String) lines.elementAt(i);
        }
        return result;
    }

    /**
     * Same as wrapByFontWidth but every character counts as 8 px. For example, maxWidth 100 gives
     * 12-character lines (96 px), because 13 would need 104.
     */
    public static String[] wrapByCharWidth(String text, CharRenderer widthRenderer, int maxWidth) {
        Vector lines = new Vector();
        while (text.length() > 0) {
            int end;
            // every character is counted as 8 pixels wide; a line holds at least one
            for (end = text.length(); end > 1 & text.substring(0, end).length() << 3 > maxWidth;) {
                end--;
            }
            lines.addElement(text.substring(0, end));
            text = text.substring(end);
        }
        String[] result = new String[lines.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = (String) lines.elementAt(i);
        }
        return result;
    }

    /**
     * Returns null, not an empty array, for null or empty text or delimiter.
     */
    public static String[] split(String text, String delimiter) {
        if (text == null || text.equals("") || delimiter == null || delimiter.length() == 0) {
            return null;
        }
        Vector parts = new Vector();
        int start = 0;
        int end;
        // Adjacent or trailing delimiters give empty parts: "a,,b," split on "," yields "a", "",
        // "b", "".
        for (end = text.indexOf(delimiter, 0); end != -1; end = text.indexOf(delimiter, start)) {
            parts.addElement(text.substring(start, end));
            start = end + delimiter.length();
        }
        parts.addElement(text.substring(start));
        String[] result = new String[parts.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = (String) parts.elementAt(i);
        }
        return result;
    }

    /**
     * Each pass replaces the leftmost match, then searches on after the replacement, so a
     * replacement that holds the search string is not replaced again. An empty search string
     * changes nothing.
     */
    public static String replaceAll(String text, String find, String replacement) {
        int at = find.length() > 0 ? text.indexOf(find) : -1;
        while (at > -1) {
            text = text.substring(0, at) + replacement + text.substring(at + find.length());
            at = text.indexOf(find, at + replacement.length());
        }
        return text;
    }
}
