package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;

/**
 * One row of items whose heights are all kept equal to the tallest item on the row.
 */
final class ItemLine {
    Vector items;
    private int usedWidth;
    /** Height of the tallest item on this line. */
    public int maxHeight;
    private final TextView view;

    public ItemLine(TextView view) {
        this.view = view;
        this.usedWidth = 0;
        this.maxHeight = 0;
        this.items = new Vector();
    }

    public final boolean append(String text, int textColor, int backColor, int fontStyle, int fontSize) {
        Font font = Font.getFont(Font.FACE_SYSTEM, fontStyle, fontSize);
        // The text is accepted only while the total width stays strictly below width - 5. On
        // false the line is unchanged, so the caller can start a new line.
        if (usedWidth + font.stringWidth(text) < view.width - 5) {
            usedWidth += font.stringWidth(text);
            items.addElement(new TextItem(view, text, textColor, backColor, fontStyle, fontSize));
            // A taller font raises every earlier item to the new maxHeight, so the row stays
            // level.
            if (maxHeight < font.getHeight()) {
                maxHeight = font.getHeight();
                for (int i = 0; i < items.size(); i++) {
                    if (((TextItem) items.elementAt(i)).textHeight < maxHeight) {
                        ((TextItem) items.elementAt(i)).textHeight = maxHeight;
                    }
                }
            } else {
                ((TextItem) items.lastElement()).textHeight = maxHeight;
            }
            return true;
        }
        return false;
    }

    public final boolean append(String text, CharRenderer widthRenderer) {
        // Plain text is measured at 8 px per character, so 10 characters take 80 px, and is 8 px
        // high. It is accepted under the same width - 5 limit.
        if (usedWidth + (text.length() << 3) < view.width - 5) {
            usedWidth += text.length() << 3;
            items.addElement(new TextItem(view, text, widthRenderer));
            if (maxHeight < 8) {
                maxHeight = 8;
                for (int i = 0; i < items.size(); i++) {
                    if (((TextItem) items.elementAt(i)).textHeight < maxHeight) {
                        ((TextItem) items.elementAt(i)).textHeight = maxHeight;
                    }
                }
            } else {
                ((TextItem) items.lastElement()).textHeight = maxHeight;
            }
            return true;
        }
        return false;
    }
}
