package unnamed;

import java.util.Vector;

public final class ScreenContext {
    public int innerWidth;
    public int innerHeight;
    public int type;
    public int scrollPos;
    public int visibleCount;
    public int pageIndex;
    public int totalRows;
    public Vector entries;
    public CursorBounds screen;
    CharRenderer measurer;

    public ScreenContext(int width, int height, int type, int actual, CursorBounds item) {
        scrollPos = 0;
        visibleCount = 0;
        pageIndex = 0;
        totalRows = 0;
        measurer = null;
        // The inner area is 3 px smaller than the given size: width 176 gives innerWidth 173.
        innerWidth = width - 3;
        innerHeight = height - 3;
        this.type = type;
        scrollPos = 0;
        screen = null;
        // A CharRenderer is created only for a negative type; otherwise measurer stays null.
        if (type < 0) {
            measurer = new CharRenderer();
        }
        entries = new Vector();
    }

    /**
     * Both ends are inclusive, so 2..4 sums three entries, and from > to gives 0. Every entry must
     * be a TextLayout.
     */
    int sumSegmentLengths(int from, int to) {
        int total = 0;
        for (int i = from; i <= to; i++) {
            total += ((TextLayout) entries.elementAt(i)).totalHeight;
        }
        return total;
    }
}
