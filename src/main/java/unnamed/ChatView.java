/*
 * Keeps a fixed-capacity ring of wrapped chat rows and draws a scrolled window of them, with a
 * font style and two colours per segment. appendWrapped splits each incoming formatted string into
 * words and packs them into rows no wider than width - 5. It passes each finished row to addLines,
 * which stores it at writeIndex and overwrites the oldest row once the ring is full. scrollTo,
 * scrollBy and isAtBottom all take the page size as height / lineHeight - 1 and the stored row
 * count as capacity - freeSlots, and paint uses the same values to map view rows to ring slots. A
 * stored row is an array of segments whose first char packs the style and colour indices.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class ChatView {
    /**
     * Base font. paint and appendWrapped reuse its face and size and take only the style from each
     * segment's format char.
     */
    private Font font;
    /**
     * width is both the wrap limit (width - 5) and the scrollbar position. scrollOffset counts
     * rows from the oldest stored row.
     */
    private int width, height, lineHeight, scrollOffset;
    private boolean scrollbarVisible;
    /**
     * Each slot holds one display row as an array of segments, each a format char followed by its
     * text; null marks a slot never written.
     */
    private String[][] lines; // Массив строк
    private boolean plainMode; // Режим без измерения и вывода текста
    private int leftPadding;    // Отступ слева
    private int originY;    // Отступ сверху
    /**
     * Static, so it is shared by every instance. appendWrapped appends each segment to it with a
     * space and resets it to "" once it is longer than BotConfig.recentTextLimit.
     */
    public static String recentText = "";
    private int writeIndex; // Номер позиции, куда записывать новую секцию
    /**
     * Starts at capacity and only decreases, so capacity - freeSlots is the number of stored rows;
     * once it reaches 0, writeIndex also points at the oldest row.
     */
    private int freeSlots; // сколько мест в буфере свободно
    private final int capacity; // ёмкость буфера


    /**
     * x is not stored. originY stays 0 until setBounds is called, and every slot of the ring
     * starts null.
     */
    public ChatView(int x, int y, int width, int height, Font f, int capacity, boolean scrollbarVisible, boolean plainMode) {
        scrollOffset = 0;
        leftPadding = 0;
        originY = 0;
        this.width = width;
        this.height = height;
        this.font = f;
        this.scrollbarVisible = true;
        this.plainMode = plainMode;
        if(plainMode)
            lineHeight = ((ZeroMetrics) null).getDefault();
        else
            lineHeight = f.getHeight();
        this.capacity = capacity;
        lines = new String[this.capacity][];
        freeSlots = this.capacity;
    }

    // Задаёт координату Y и высоту области вывода
    public final void setBounds(int y, int height) {
        // The bottom test runs before the new height changes the page size, so a view that was
        // showing the newest row keeps showing it after the resize. Otherwise the old offset is
        // clamped to the new limit.
        boolean atBottom = isAtBottom();
        originY = y;
        this.height = height;
        if (atBottom) scrollTo(-1); else scrollTo(scrollOffset);
    }

    // -3 и -2 прокручивают на страницу, прочие отрицательные значения - в конец
    public final boolean scrollTo(int index) {
        // paint draws one line fewer than fits, so that many rows make a page.
        int viewLines = height / lineHeight - 1;
        // Example: with 30 stored rows, height 100 and lineHeight 10, viewLines is 9 and maxScroll
        // is 21.
        int maxScroll = capacity - freeSlots - viewLines;
        int oldOffset = scrollOffset;
        if (maxScroll < 0) maxScroll = 0;
        // Paging goes through scrollBy, which calls back into scrollTo with the target, so a page
        // move past either end stops at 0 or maxScroll.
        if (index == -3) scrollBy(viewLines);
        else if (index == -2) scrollBy( -viewLines);
        else if (index < 0) scrollOffset = maxScroll;
        else if (index > maxScroll) scrollOffset = maxScroll;
        else scrollOffset = index;
        // Returns true only when the offset actually changed.
        return (oldOffset == scrollOffset) ? false : true;
    }
    public final boolean scrollBy(int amount) {
        // A negative target is turned into 0 here because scrollTo reads negative values as
        // commands: -1 jumps to the end and -2/-3 page. Scrolling up by more than the offset would
        // otherwise jump or page.
        if (scrollOffset + amount < 0) return scrollTo(0);
        return scrollTo(scrollOffset + amount);
    }
    public final boolean isAtBottom() {
        // Same page formula as scrollTo. maxPos is negative when fewer rows than a page are
        // stored, and then every offset counts as at the bottom.
        int maxPos = capacity - freeSlots - (height / lineHeight - 1);
        if(scrollOffset >= maxPos) return true;
        else return false;
    }
    private void addLines(String[] block) {
        // The bottom state is read before the write changes the stored count.
        boolean wasAtBottom = isAtBottom();
        lines[writeIndex] = block;
        writeIndex = (writeIndex + 1) % capacity;
        // Once the ring is full, each write drops the oldest row and the origin (writeIndex +
        // freeSlots) moves forward by one, so the rows on screen would shift up. Stepping back one
        // keeps the same rows in place for a reader who has scrolled up. At the bottom the offset
        // is left alone and the view follows the new row.
        if(!wasAtBottom && freeSlots == 0)
            scrollBy(-1);
        // Decremented after the full test, so that test sees the state before this write.
        if(freeSlots > 0)
            freeSlots--;
    }
    /**
     * Each element starts with a format char, and the rest is split on single spaces and packed
     * greedily into rows. Words build up in segmentToWrap. When a word overflows, the segment
     * built so far becomes wrappedSegment and is flushed as one row together with the pending
     * segments of earlier elements. The last segment of each element stays pending, so differently
     * styled elements can share a row. Elements of text are overwritten without their first char.
     */
    public final synchronized void appendWrapped(String[] text) {
        Vector currentLine = new Vector();
        Vector charParams = new Vector();
        String wrappedSegment = null;
        String candidate = null;
        String segmentToWrap = null;
        int currentLineWidth = 0;
        int candidateWidth;
        int fontStyle;
        char formatChar;
        Font defaultFont = font;
        String[] words;
        int splitIndex = 0;
        boolean previousEndedWithSpace = false;
        for (int i = 0; i < text.length; i++) {
            wrappedSegment = null;
            segmentToWrap = null;
            formatChar = text[i].charAt(0);            // первый символ строки задаёт её форматирование
            text[i] = text[i].substring(1);
            // Example: format char 0x0135 gives style 1 here; paint reads background index 3 from
            // bits 4-7 and foreground index 5 from bits 0-3.
            fontStyle = formatChar >> 8 & 15;
            // Only the style changes; face and size carry over from the previous font, which
            // starts as the view font.
            defaultFont = Font.getFont(defaultFont.getFace(), fontStyle, defaultFont.getSize());
            // Repeated spaces yield empty words, and each one still costs a space width as " " +
            // "".
            words = TextItem.split(text[i], " ");
            for (int j = 0; j < words.length; j++) {
                if(plainMode) {
                    candidate = " " + words[j];
                    candidateWidth = 0;
                } else {
                    candidate = " " + words[j];
                    candidateWidth = defaultFont.stringWidth(candidate);
                }
                // The first word of an element starts a segment without a leading space and is
                // measured against the width the row already holds from earlier elements.
                if (segmentToWrap == null) {
                    segmentToWrap = words[j];
                        int w;
                        if(plainMode) w = 0;
                        else w = defaultFont.stringWidth(segmentToWrap);
                        if (currentLineWidth + w > width - 5) {
                            // If the previous element ended with a space, the word moves whole to
                            // a new row. wrappedSegment "" flushes the pending row without adding
                            // text, and the word gets a leading space.
                            if(previousEndedWithSpace) {
                                wrappedSegment = "";
                                segmentToWrap = " " + segmentToWrap;
                                recentText = recentText + " " + segmentToWrap;
                                if(recentText.length() > BotConfig.recentTextLimit) recentText = "";
                            } else {
                                if(plainMode) {
                                    splitIndex = 1;
                                    while (currentLineWidth < width - 5)
                                        splitIndex++;
                                } else {
                                    // Otherwise the word is cut. Example: with currentLineWidth
                                    // 40, width 105 (limit 100) and 10-pixel chars, prefixes of 1
                                    // to 6 chars reach 50 to 100, so the loop stops at splitIndex
                                    // 6 and 5 chars fill the row.
                                    splitIndex = 1;
                                    while (currentLineWidth + defaultFont.stringWidth(segmentToWrap.substring(0, splitIndex)) < width - 5)
                                        splitIndex++;
                                }
                                wrappedSegment = segmentToWrap.substring(0, splitIndex - 1);
                                segmentToWrap = " " + segmentToWrap.substring(splitIndex - 1);
                                }
                            currentLineWidth = 0;
                        }
                        if(!plainMode) currentLineWidth = currentLineWidth + defaultFont.stringWidth(segmentToWrap);
                } else if ((currentLineWidth + candidateWidth) > (width - 5)) {
                    wrappedSegment = segmentToWrap;
                    segmentToWrap = " " + words[j];
                    if(plainMode) currentLineWidth = 0;
                    else currentLineWidth = defaultFont.stringWidth(segmentToWrap);
                } else {
                    segmentToWrap = segmentToWrap + " " + words[j];
                    currentLineWidth = currentLineWidth + candidateWidth;
                }
                // Each pass stores one row made of the pending segments plus wrappedSegment. It
                // then checks whether the carried segment is still wider than a row and cuts it
                // again, so a very long word yields several rows. An empty wrappedSegment adds no
                // text of its own.
                while(wrappedSegment != null) {
                    if(!wrappedSegment.equals("")) {
                        currentLine.addElement(wrappedSegment);
                        charParams.addElement(new Character(formatChar));
                    }
                    String[] lineBlock = new String[currentLine.size()];
                    for (int k = 0; k < lineBlock.length; k++)
                        lineBlock[k] = ((Character) charParams.elementAt(k)).charValue() + (String) currentLine.elementAt(k);
                    addLines(lineBlock);
                    currentLine.removeAllElements();
                    charParams.removeAllElements();
                    if(plainMode) candidateWidth = 0;
                    else candidateWidth = defaultFont.stringWidth(segmentToWrap);
                    if (candidateWidth > (width - 5)) {
                        if(plainMode) {
                            splitIndex = 1;
                            while (0 < width - 5)
                                splitIndex++;
                        } else {
                            splitIndex = 1;
                            while (defaultFont.stringWidth(segmentToWrap.substring(0, splitIndex)) < width - 5)
                                splitIndex++;
                        }
                        wrappedSegment = segmentToWrap.substring(0, splitIndex - 1);
                        segmentToWrap = " " + segmentToWrap.substring(splitIndex - 1);
                        if(plainMode) currentLineWidth = 0;
                        else currentLineWidth = defaultFont.stringWidth(segmentToWrap);
                    } else
                        wrappedSegment = null;
                }
            }
            // The element's last segment stays pending, so the next element can continue on the
            // same row with its own format char.
            currentLine.addElement(segmentToWrap);
            charParams.addElement(new Character(formatChar));
            recentText = recentText + " " + segmentToWrap;
            if (recentText.length() > BotConfig.recentTextLimit) recentText = "";
            // For the next element: after a trailing space, an overflowing first word moves whole
            // instead of being cut.
            if(segmentToWrap.length() > 0 && segmentToWrap.charAt(segmentToWrap.length() - 1) == ' ') previousEndedWithSpace = true;
            else previousEndedWithSpace = false;
        }
        // Flushes what is still pending as the final row, so each call ends with all its text
        // stored.
        if (currentLine.size() > 0 && charParams.size() > 0) {
            String[] block = new String[currentLine.size()];
            for (int i = 0; i < block.length; i++)
                block[i] = ((Character) charParams.elementAt(i)).charValue() + (String) currentLine.elementAt(i);
            addLines(block);
            currentLine.removeAllElements();
            charParams.removeAllElements();
        }
    }
    /**
     * Draws viewLines rows from the ring starting at scrollOffset, then the scrollbar. Font and
     * colours are switched only when a segment's format char differs from the previous one on the
     * same row; lastParam resets for each row.
     */
    public final void paint(Graphics g) {
        int viewLines = height / lineHeight - 1;
        String[] b;
        char lastParam = 0;
        char oldParam;
        String s;
        int slot;
        int l;
        g.setFont(font);
        g.setColor(0);
        for (int i = 0; i < viewLines; i++) {
            l = leftPadding + 1;
            // This maps view row i to a ring slot, starting at the oldest stored block. For
            // example, with capacity 10, writeIndex 3, freeSlots 0 and offset 2, row 0 reads slot
            // (3+0+2+0)%10 = 5.
            slot = (writeIndex + freeSlots + scrollOffset + i) % lines.length;
            b = lines[slot];
            lastParam = '\0';
            // While the ring is not full, writeIndex + freeSlots equals capacity, so rows start at
            // slot 0. The first null slot then marks the end of the stored rows, and drawing stops
            // there.
            if (b != null) {
                /*
                 * каждый элемент блока: символ параметров, за ним текст
                 */
                if (b[0].length() > 1 && b[0].charAt(1) == ' ' && !plainMode)
                    l = l + g.getFont().stringWidth(" ");
                for (int j = 0; j < b.length; j++) {
                    oldParam = b[j].charAt(0);
                    s = b[j].substring(1);
                    if(j == 0 && s.length() > 0 && s.charAt(0) == ' ')
                        s = s.substring(1);
                    if (oldParam != lastParam) {
                        // Style comes from bits 8-11 of the format char, background from bits 4-7
                        // and foreground from bits 0-3, each colour index going through colorFor.
                        g.setFont(Font.getFont(font.getFace(), oldParam >> 8 & 15, font.getSize()));
                        g.setColor(colorFor(oldParam >> 4 & 15));
                        if(plainMode)
                            g.fillRect(l, originY + i * lineHeight, 0, lineHeight - ConnectionManager.font.getHeight() + 1);
                        else
                            g.fillRect(l, originY + i * lineHeight, g.getFont().stringWidth(s), lineHeight - ConnectionManager.font.getHeight());
                        g.setColor(colorFor(oldParam & 15));
                        lastParam = oldParam;
                    }
                    if(!plainMode) {
                        g.drawString(s, l, originY + i * lineHeight, Graphics.TOP | Graphics.LEFT);
                        // x advances by the drawn width, so the next segment follows directly.
                        l = l + g.getFont().stringWidth(s);
                    }
                }
            } else break;
        }
        // Example: with height 100, 30 stored rows and viewLines 9, offset 21 puts the thumb at 21
        // * 89 / 21 + 1 = 90, filling 90 to 100.
        if (scrollbarVisible && capacity - freeSlots > viewLines) {
            // Maps the scroll offset onto the track height less the 10-pixel thumb, so the thumb
            // ends on the track at the bottom. The +1 keeps the thumb off the top edge.
            int offset = scrollOffset * (height - 11) / (capacity - freeSlots - viewLines) + 1;
            g.setColor(200, 200, 200);
            g.fillRect(width - 3, originY, 2, height);
            g.setColor(0,0,0);
            g.fillRect(width - 3, originY + offset, 2, 10);
        }
    }

    /**
     * Maps a 4-bit index to a 0xRRGGBB value for Graphics.setColor; for example, 9 gives 0xFF4444.
     * The i & 15 mask means one of the 16 cases always matches.
     */
    private static int colorFor(int i) {
        switch (i & 15) {
            case 0:
                return 0;
            case 1:
                return 170 << 16;
            case 2:
                return 210 << 8;
            case 3:
                return 170 << 16 | 85 << 8 | 34;
            case 4:
                return 170;
            case 5:
                return 170 << 16 | 170;
            case 6:
                return 170 << 8 | 170;
            case 7:
                return 170 << 16 | 170 << 8 | 170;
            case 8:
                return 68 << 16 | 68 << 8 | 68;
            case 9:
                return 255 << 16 | 68 << 8 | 68;
            case 10:
                return 68 << 16 | 255 << 8 | 68;
            case 11:
                return 255 << 16 | 255 << 8 | 68;
            case 12:
                return 68 << 16 | 68 << 8 | 255;
            case 13:
                return 255 << 16 | 68 << 8 | 255;
            case 14:
                return 68 << 16 | 255 << 8 | 255;
            case 15:
                return 175 << 16 | 238 << 8 | 238;
            default:
                return 255 << 16 | 255 << 8 | 255;
        }
    }
}
