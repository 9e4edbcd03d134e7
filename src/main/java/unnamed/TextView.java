package unnamed;

import java.util.Vector;

/**
 * Holds the inner size and scroll state. linesHeight casts each element of lines to TextLine.
 */
public final class TextView {
    public int width;
    public int height;
    public int textStyle;
    public int scrollOffset;
    public int firstVisibleLine;
    public int selectedLine;
    public int selectionMode;
    public Vector lines;
    public CursorBounds cursorBounds;
    CharRenderer defaultFormat;

    public TextView(int width, int height, int type, int actual, CursorBounds item) {
        scrollOffset = 0;
        firstVisibleLine = 0;
        selectedLine = 0;
        selectionMode = 0;
        defaultFormat = null;
        // The inner area is 3 px smaller than the given size: width 176 gives width 173.
        this.width = width - 3;
        this.height = height - 3;
        this.textStyle = type;
        scrollOffset = 0;
        cursorBounds = null;
        // A CharRenderer is created only for a negative type; otherwise defaultFormat stays null.
        if (type < 0) {
            defaultFormat = new CharRenderer();
        }
        lines = new Vector();
    }

    /**
     * Both ends are inclusive, so 2..4 sums three lines, and from > to gives 0. Every line must
     * be a TextLine.
     */
    int linesHeight(int from, int to) {
        int total = 0;
        // Passing a to value at or past lines.size(), or a negative from, makes elementAt throw
        // ArrayIndexOutOfBoundsException.
        for (int i = from; i <= to; i++) {
            total += ((TextLine) lines.elementAt(i)).height;
        }
        return total;
    }
}
