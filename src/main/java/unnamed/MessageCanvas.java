/*
 * Shows a message inside a framed, scrollable text box with a title row and soft-key labels. The
 * constructor sizes the frame from the canvas size, builds a TextView for the inner area and
 * appends the message to it as one TextLine; if the title is too wide, a TitleScroller thread
 * starts a marquee. paint renders the visible lines from the TextView's firstVisibleLine and
 * scrollOffset, plus a proportional scroll bar. keyPressed changes the TextView's selectedLine,
 * firstVisibleLine and scrollOffset, repaints only the text area, then passes command keys to the
 * listener. showNotify and hideNotify restart and stop the marquee, which shares the title field
 * with this canvas.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * title, width, font, lineHeight, insetX and insetY have package access because TitleScroller
 * reads them, and writes title, from its own thread.
 */
public final class MessageCanvas extends Canvas {

    /**
     * Text drawn centred in the title row; while a marquee runs, its thread overwrites this every
     * half second with the visible slice.
     */
    String title;
    /**
     * Frame width in pixels after both horizontal insets are taken off the canvas width.
     */
    int width;
    /**
     * Frame height after the insets and after the clamp that keeps the frame no taller than it is
     * wide.
     */
    private int height;
    /**
     * Holds the lines and the scroll state (selectedLine, firstVisibleLine, scrollOffset) that
     * keyPressed changes and paint reads.
     */
    private TextView scrollModel;
    /**
     * Stays null when the title fits; otherwise it holds the current marquee thread, which
     * showNotify replaces once it has stopped.
     */
    private TitleScroller titleScroller;
    private Display display;
    private Command cancelCommand;
    private Command upCommand;
    private Command okCommand;
    private CommandListener commandListener;

    Font font;
    /**
     * Height of one row of the small font, used for the title row, the soft-key row and the text
     * box layout.
     */
    int lineHeight;
    
    /**
     * Offset of the frame from the canvas origin; insetY can be changed later so that a clamped
     * frame sits lower.
     */
    int insetX, insetY;

    /**
     * The height argument is added to the canvas height, so it acts as an adjustment to the space
     * the frame may use, not as an absolute size.
     */
    public MessageCanvas(Display display, CommandListener commandListener, Command cancelCommand, Command upCommand,  Command okCommand, String title, String messageText, int width, int height) {
        this.font = null;
        this.title = null;
        this.display = display;
        this.commandListener = commandListener;
        this.cancelCommand = null;
        this.upCommand = null;
        this.okCommand = okCommand;
        this.title = title;
        this.width = getWidth();
        this.height = (getHeight() + height);
        // Screens more than 120 pixels tall get a 4 pixel side margin and a 16 pixel top and
        // bottom margin; smaller screens use the whole canvas.
        if (this.height > 120) {
            insetX = 4;
            insetY = 16;
        } else {
            insetX = 0;
            insetY = 0;
        }
        this.width -= 2 * insetX;
        this.height -= 2 * insetY;
        // A frame taller than wide is clamped. Example on a 176x208 canvas with a height argument
        // of 0: the insets give 168x176; since 176 > 168, insetY becomes 8 and height becomes 158.
        if (this.height > this.width) {
            insetY = this.height - this.width;
            this.height = this.width - 10;
        }
        this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        this.lineHeight = this.font.getHeight();
        // The text area is 10 pixels narrower than the frame, leaving the left margin and room for
        // the scroll bar. It is shorter by the title and soft-key rows plus 14 pixels of padding:
        // with lineHeight 12 and height 158 it gets 158 - 24 - 14 = 120.
        this.scrollModel = new TextView(this.width - 10, (this.height - (2 * this.lineHeight)) - 14, Font.SIZE_SMALL, 0, null);
        // Append the message text as a new line of the text view
        // lineIndex equals the current line count, so the branch below always adds a new line
        // rather than extending an existing one. An empty message adds no line at all.
        int lineIndex = scrollModel.lines.size();
        // A textStyle of -1 selects a plain append with the view's default format; any other value
        // goes to the styled append.
        int style = scrollModel.textStyle;
        if (messageText.length() > 0) {
            if (lineIndex < scrollModel.lines.size()) {
                if (style == -1) {
                    ((TextLine)scrollModel.lines.elementAt(lineIndex)).appendText(messageText, scrollModel.defaultFormat);
                } else {
                    ((TextLine)scrollModel.lines.elementAt(lineIndex)).appendStyledText(messageText, 0, 0x0ffffff, 0, style);
                }
            } else {
                scrollModel.lines.addElement(new TextLine(scrollModel));
                if (style == -1) {
                    ((TextLine)scrollModel.lines.elementAt(lineIndex)).appendText(messageText, scrollModel.defaultFormat);
                } else {
                    ((TextLine)scrollModel.lines.elementAt(lineIndex)).appendStyledText(messageText, 0, 0x0ffffff, 0, style);
                }
            }
        }
        // A title too wide for the frame scrolls as a marquee
        if (this.font.stringWidth(title) > (this.width - 12)) {
            // The TitleScroller constructor copies the full title into its own text and blanks the
            // canvas title, so nothing is drawn until its first tick.
            this.titleScroller = new TitleScroller(this);
            // Minimum priority lets the half-second repaint loop give way to other threads.
            this.titleScroller.setPriority(Thread.MIN_PRIORITY);
            this.titleScroller.start();
        }
    }

    protected final void showNotify() {
        // A marquee stopped while the box was hidden starts again from the text it had reached.
        if (titleScroller != null && !titleScroller.running) {
            // The title is restored from the rotated text first, because the new TitleScroller
            // takes canvas.title as its source; otherwise it would rotate only the shortened
            // slice.
            this.title = titleScroller.text;
            this.titleScroller = new TitleScroller(this);
            this.titleScroller.setPriority(Thread.MIN_PRIORITY);
            this.titleScroller.start();
        }
    }

    /**
     * Only the flag is cleared: the thread leaves its loop after its current sleep. The field
     * stays non-null so that showNotify can detect the stopped marquee.
     */
    protected final void hideNotify() {
        if (titleScroller != null) {
            titleScroller.running = false;
        }
    }

    /**
     * While a marquee is running, its next tick overwrites this value from its own rotated text.
     */
    public final void setTitle(String title) {
        this.title = title;
    }

    public final String getTitle() {
        return this.title;
    }

    protected final void paint(Graphics g) {
        // Each nested rectangle moves one pixel inward with a new colour, building a 4 pixel
        // bevelled border; the fill then starts inside it.
        g.setColor(150, 150, 150);
        g.drawRect(insetX, insetY, width-1, height-1);
        g.setColor(143, 141, 192);
        g.drawRect(insetX+1, insetY+1, width-3, height-3);
        g.setColor(143, 221, 160);
        g.drawRect(insetX+1, insetY+1, width-4, height-4);
        g.setColor(127, 205, 144);
        g.drawRect(insetX+2, insetY+2, width-5, height-5);
        g.setColor(111, 237, 128);
        g.drawRect(insetX+2, insetY+2, width-6, height-6);
        g.setColor(159, 189, 240);
        g.drawRect(insetX+3, insetY+3, width-7, height-7);
        g.setColor(112, 237, 192);
        g.fillRect(insetX+4, insetY+4, width-8, height-8);

        // Centred on the frame's midpoint, 5 pixels below the frame top.
        GraphicsUtil.drawOutlinedText(g, this.font, title, insetX + width/2 - font.stringWidth(title) / 2, insetY + 5, 0x456456, 0x70EDC0);
        
        // Soft-key labels share one row at lineHeight + 6 above the frame bottom: left, centre and
        // right.
        if (cancelCommand != null)
            GraphicsUtil.drawOutlinedText(g, this.font, "Cancel", insetX + 10, insetY + height - lineHeight - 6, 0x99FF99, 0x70EDC0);
        if (upCommand != null)
            GraphicsUtil.drawOutlinedText(g, this.font, "^", insetX + width/2 - 2, insetY + height - lineHeight - 6, 0xFF9999, 0x70EDC0);
        if (okCommand != null)
            GraphicsUtil.drawOutlinedText(g, this.font, "Ok", insetX + width -20, insetY + height - lineHeight - 6, 0x9999FF, 0x70EDC0);

        TextView textView = this.scrollModel;
        int left = insetX + 5;
        int top = insetY + lineHeight + 7;
        // The caller's clip is saved so it can be restored after the text box, letting the box
        // outline be drawn outside the text clip.
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        // The clip covers the text area plus the 3 pixel scroll bar strip, so lines scrolled
        // partly above the top are cut off.
        g.setClip(left, top, textView.width + 3, textView.height + 1);
        g.setColor(255, 255, 255);
        g.fillRect(left, top + 1, textView.width + 3, textView.height);

        // Visible lines, starting at the scrolled offset
        int y = top + textView.scrollOffset;
        y += 2;
        if (!textView.lines.isEmpty()) {
            int lineIndex = textView.firstVisibleLine;
            // startY is the box top plus 2 whatever the offset, so the loop stops once the rows
            // drawn from the top edge fill textView.height. Example: with top 30 and scrollOffset
            // -10, y starts at 22, startY is 32, and the first line is partly clipped.
            int startY = y - textView.scrollOffset;
            for (; (y - startY < textView.height) & (lineIndex < textView.lines.size()); y += ((TextLine)textView.lines.elementAt(lineIndex)).height, lineIndex++) {
                // A selected line is highlighted only when selectionMode is 1: a filled band plus
                // a one pixel outline just around it.
                if ((lineIndex == textView.selectedLine) & (textView.selectionMode == 1)) {
                    g.setColor(219, 225, 231);
                    g.fillRect(left + 3, y, textView.width - 6, ((TextLine)textView.lines.elementAt(lineIndex)).height);
                    g.setColor(180, 180, 180);
                    g.drawLine(left + 2, y, left + 2, y + ((TextLine)textView.lines.elementAt(lineIndex)).height - 1);
                    g.drawLine(left + 3, y - 1, left + textView.width - 4, y - 1);
                    g.drawLine(left + 3, y + ((TextLine)textView.lines.elementAt(lineIndex)).height, left + textView.width - 4, y + ((TextLine)textView.lines.elementAt(lineIndex)).height);
                    g.drawLine(left + textView.width - 3, y, left + textView.width - 3, y + ((TextLine)textView.lines.elementAt(lineIndex)).height - 1);
                }
                // Each TextLine holds ItemLine rows, and each row holds TextItems laid out left to
                // right by textWidth; rows stack down by their maxHeight.
                TextLine line = (TextLine)textView.lines.elementAt(lineIndex);
                int rowY = y;
                int rowX = left + 3;
                if (!line.items.isEmpty()) {
                    for (int rowIndex = 0; rowIndex < line.items.size(); rowIndex++) {
                        ItemLine row = (ItemLine)line.items.elementAt(rowIndex);
                        int pieceX = rowX;
                        if (!row.items.isEmpty()) {
                            for (int pieceIndex = 0; pieceIndex < row.items.size(); pieceIndex++) {
                                ((TextItem)row.items.elementAt(pieceIndex)).paint(g, pieceX, rowY);
                                pieceX += ((TextItem)row.items.elementAt(pieceIndex)).textWidth;
                            }
                        }
                        rowY += ((ItemLine)line.items.elementAt(rowIndex)).maxHeight;
                    }
                }
            }
        }

        // Scroll bar
        int barTop = top + 1;
        int barX = left + textView.width;
        g.setColor(180, 180, 180);
        g.drawRect(barX - 1, barTop, 4, textView.height);
        g.setColor(230, 230, 230);
        g.drawRect(barX, barTop, 1, textView.height);
        if (!textView.lines.isEmpty()) {
            // ratio is the total content height per 1000 pixels of view height. Example: 360
            // pixels of content in a 120 pixel view gives 3000, so the thumb is 120*1000/3000 = 40
            // pixels tall.
            int ratio = textView.linesHeight(0, textView.lines.size() - 1) * 1000 / textView.height;
            int thumbY = barTop;
            // A ratio of 0 leaves the thumb at the bar top with zero height and avoids dividing by
            // zero.
            if (ratio != 0) {
                // The scrolled distance (negated scrollOffset plus linesHeight(0,
                // firstVisibleLine) minus that line's own height) is scaled by 1000/ratio; with
                // ratio 3000, a distance of 90 puts the thumb 30 pixels down.
                thumbY = barTop + (-textView.scrollOffset + textView.linesHeight(0, textView.firstVisibleLine) - ((TextLine)textView.lines.elementAt(textView.firstVisibleLine)).height) * 1000 / ratio;
            }
            int thumbHeight = 0;
            if (ratio != 0) {
                thumbHeight = textView.height * 1000 / ratio;
            }
            // The thumb is drawn only when the content is taller than the view, that is when the
            // thumb would be shorter than the bar.
            if (thumbHeight < textView.height) {
                g.setColor(170, 200, 250);
                g.fillRect(barX, thumbY, 2, thumbHeight);
                g.setColor(100, 130, 180);
                g.fillRect(barX + 1, thumbY, 1, thumbHeight);
                g.setColor(100, 100, 100);
                g.drawRect(barX - 1, thumbY, 3, thumbHeight);
            }
        }
        // The caller's clip is restored so that the outline below is not cut off by the text clip.
        g.setClip(clipX, clipY, clipWidth, clipHeight);
        g.setColor(100, 100, 100);
        g.drawRect(left, top, textView.width + 2, textView.height + 1);
    }

    /**
     * Each navigation branch ends by repainting only the text box area. The command checks at the
     * end run for every key, independently of those branches.
     */
    protected final void keyPressed(int keyCode) {
        // Up: game action UP, key '2' or device key -13
        boolean up = (getGameAction(keyCode) == UP) || keyCode == KEY_NUM2 || keyCode == -13;
        // Down: game action DOWN, key '8' or device key -14
        boolean down = (getGameAction(keyCode) == DOWN) || keyCode == KEY_NUM8 || keyCode == -14;
        if (up) {
            if (!(scrollModel.selectedLine <= 0 && scrollModel.scrollOffset >= 0)) {
                // Up first moves the selection within the visible lines. At the first visible line
                // it scrolls back 24 pixels at a time through a partly shown line, and steps
                // firstVisibleLine back only once the offset reaches 0.
                if (scrollModel.selectedLine > scrollModel.firstVisibleLine) {
                    scrollModel.selectedLine--;
                } else {
                    if (scrollModel.scrollOffset < 0) {
                        scrollModel.scrollOffset += 24;
                        if (scrollModel.scrollOffset > 0) {
                            scrollModel.scrollOffset = 0;
                        }
                    } else {
                        scrollModel.scrollOffset = 0;
                        scrollModel.firstVisibleLine = scrollModel.firstVisibleLine - 1;
                        scrollModel.selectedLine = scrollModel.selectedLine - 1;
                        // A newly revealed line taller than the view is aligned by its bottom
                        // edge: with a view height of 120 and a line height of 200, the offset
                        // becomes -80.
                        if (((TextLine)scrollModel.lines.elementAt(scrollModel.selectedLine)).height > scrollModel.height) {
                            scrollModel.scrollOffset = scrollModel.height - ((TextLine)scrollModel.lines.elementAt(scrollModel.selectedLine)).height;
                        }
                    }
                }
            }
            repaint(5 + insetX, 7 + insetY + lineHeight, width - 8, (height - (2 * lineHeight)) - 4 - 8);
        } else if (down) {
            if (scrollModel.selectedLine < scrollModel.lines.size()) {
                // Down moves the selection forward only while the bottom of the selected line is
                // still above the view bottom and the last line is not yet selected.
                if (scrollModel.linesHeight(scrollModel.firstVisibleLine, scrollModel.selectedLine) + scrollModel.scrollOffset < scrollModel.height && scrollModel.selectedLine < scrollModel.lines.size() - 1) {
                    scrollModel.selectedLine = scrollModel.selectedLine + 1;
                }
                if (scrollModel.linesHeight(scrollModel.firstVisibleLine, scrollModel.selectedLine) + scrollModel.scrollOffset < scrollModel.height) {
                } else if (scrollModel.scrollOffset + ((TextLine)scrollModel.lines.elementAt(scrollModel.selectedLine)).height > scrollModel.height) {
                    scrollModel.scrollOffset = scrollModel.scrollOffset - 24;
                    if (scrollModel.scrollOffset + ((TextLine)scrollModel.lines.elementAt(scrollModel.selectedLine)).height < scrollModel.height) {
                        scrollModel.scrollOffset = (scrollModel.height - ((TextLine)scrollModel.lines.elementAt(scrollModel.selectedLine)).height) - 2;
                    }
                } else {
                    // Otherwise the view scrolls just enough to put the selection's bottom 2
                    // pixels above the view bottom. Example: with linesHeight 130, offset 0 and
                    // height 120, the offset becomes -(130 - 120 + 2) = -12.
                    if (scrollModel.linesHeight(scrollModel.firstVisibleLine, scrollModel.selectedLine) + scrollModel.scrollOffset != scrollModel.height) {
                        scrollModel.scrollOffset = scrollModel.scrollOffset - (scrollModel.linesHeight(scrollModel.firstVisibleLine, scrollModel.selectedLine) + scrollModel.scrollOffset - scrollModel.height + 2);
                    } else {
                        // A selection that ends exactly at the bottom moves to the next line,
                        // which is then revealed by the same 24 pixel or alignment rule.
                        if (scrollModel.selectedLine < scrollModel.lines.size() - 1) {
                            scrollModel.selectedLine = scrollModel.selectedLine + 1;
                        }
                        if (scrollModel.scrollOffset + ((TextLine)scrollModel.lines.elementAt(scrollModel.selectedLine)).height > scrollModel.height) {
                            scrollModel.scrollOffset = scrollModel.scrollOffset - 24;
                        } else {
                            scrollModel.scrollOffset = scrollModel.scrollOffset - (scrollModel.linesHeight(scrollModel.firstVisibleLine, scrollModel.selectedLine) + scrollModel.scrollOffset - scrollModel.height + 2);
                        }
                    }
                }
                while (scrollModel.scrollOffset + ((TextLine)scrollModel.lines.elementAt(scrollModel.firstVisibleLine)).height <= 0 && scrollModel.firstVisibleLine < scrollModel.lines.size() - 1) { 
                    scrollModel.scrollOffset += ((TextLine)scrollModel.lines.elementAt(scrollModel.firstVisibleLine)).height;
                    scrollModel.firstVisibleLine = scrollModel.firstVisibleLine + 1;
                }
            }
            repaint(5 + insetX, 7 + insetY + lineHeight, width - 8, (height - (2 * lineHeight)) - 4 - 8);
        } else if (keyCode == KEY_NUM1) {
            // '1': jump to the top
            scrollModel.scrollOffset = 0;
            scrollModel.selectedLine = 0;
            scrollModel.firstVisibleLine = 0;
            repaint(5 + insetX, 7 + insetY + lineHeight, width - 8, (height - (2 * lineHeight)) - 4 - 8);
        } else if (keyCode == KEY_NUM3) {
            // '3': page up
            int i = scrollModel.firstVisibleLine;
            // Page up walks firstVisibleLine back until the lines from it through the old first
            // line fill the view; with less content above than one view, it goes to the top.
            if (scrollModel.linesHeight(0, scrollModel.firstVisibleLine) > scrollModel.height) {
                scrollModel.scrollOffset = 0;
                while (scrollModel.linesHeight(scrollModel.firstVisibleLine, i) < scrollModel.height & scrollModel.firstVisibleLine > 0) {
                    scrollModel.firstVisibleLine--;
                }
            } else {
                scrollModel.scrollOffset = 0;
                scrollModel.firstVisibleLine = 0;
            }
            scrollModel.selectedLine = scrollModel.firstVisibleLine;
            repaint(5 + insetX, 7 + insetY + lineHeight, width - 8, (height - (2 * lineHeight)) - 4 - 8);
        } else if (keyCode == KEY_NUM7) {
            // '7': jump to the bottom
            scrollModel.firstVisibleLine = 0;
            scrollModel.selectedLine = scrollModel.lines.size() - 1;
            if (scrollModel.linesHeight(0, scrollModel.selectedLine) > scrollModel.height) {
                scrollModel.scrollOffset = (scrollModel.height - scrollModel.linesHeight(0, scrollModel.selectedLine)) - 2;
                while (scrollModel.scrollOffset + ((TextLine)scrollModel.lines.elementAt(scrollModel.firstVisibleLine)).height <= 0 & scrollModel.firstVisibleLine < scrollModel.lines.size() - 2) {
                    scrollModel.scrollOffset += ((TextLine)scrollModel.lines.elementAt(scrollModel.firstVisibleLine)).height;
                    scrollModel.firstVisibleLine = scrollModel.firstVisibleLine + 1;
                }
            }
            repaint(5 + insetX, 7 + insetY + lineHeight, width - 8, (height - (2 * lineHeight)) - 4 - 8);
        } else if (keyCode == KEY_NUM9) {
            // '9': page down
            if (scrollModel.linesHeight(0, scrollModel.lines.size() - 1) > scrollModel.height - 5) {
                // With at least two views of content left below the first visible line, page down
                // moves a full view height; otherwise it aligns the end of the content with the
                // view bottom.
                if (scrollModel.linesHeight(scrollModel.firstVisibleLine, scrollModel.lines.size() - 1) + scrollModel.scrollOffset >= scrollModel.height << 1) {
                    scrollModel.scrollOffset = scrollModel.scrollOffset - scrollModel.height;
                    while (scrollModel.scrollOffset + ((TextLine)scrollModel.lines.elementAt(scrollModel.firstVisibleLine)).height < 0 & scrollModel.firstVisibleLine < scrollModel.lines.size() - 2) {
                        scrollModel.scrollOffset += ((TextLine)scrollModel.lines.elementAt(scrollModel.firstVisibleLine)).height;
                        scrollModel.firstVisibleLine = scrollModel.firstVisibleLine + 1;
                    }
                } else {
                    scrollModel.scrollOffset = scrollModel.scrollOffset - (scrollModel.linesHeight(scrollModel.firstVisibleLine, scrollModel.lines.size() - 1) + scrollModel.scrollOffset - scrollModel.height);
                    while (scrollModel.scrollOffset + ((TextLine)scrollModel.lines.elementAt(scrollModel.firstVisibleLine)).height <= 0 & scrollModel.firstVisibleLine < scrollModel.lines.size() - 2) {
                        scrollModel.scrollOffset += ((TextLine)scrollModel.lines.elementAt(scrollModel.firstVisibleLine)).height;
                        scrollModel.firstVisibleLine = scrollModel.firstVisibleLine + 1;
                    }
                }
                // The selection then moves forward past the lines whose bottoms still fall inside
                // the view.
                while (scrollModel.scrollOffset + scrollModel.linesHeight(scrollModel.firstVisibleLine, scrollModel.selectedLine) < scrollModel.height && scrollModel.selectedLine < scrollModel.lines.size()) {
                    scrollModel.selectedLine = scrollModel.selectedLine + 1;
                }
                scrollModel.firstVisibleLine = scrollModel.selectedLine;
                scrollModel.scrollOffset = scrollModel.scrollOffset - 1;
            }
            repaint(5 + insetX, 7 + insetY + lineHeight, width - 8, (height - (2 * lineHeight)) - 4 - 8);
        }
        // FIRE or '0' sends upCommand, but only when that command is set.
        if ((getGameAction(keyCode) == FIRE | keyCode == KEY_NUM0) && this.upCommand != null)
            this.commandListener.commandAction(this.upCommand, null);
        // '*' or one of the device codes -6, -1 and -11 sends cancelCommand when it is set.
        if ((keyCode == KEY_STAR | keyCode == -6 | keyCode == -1 | keyCode == -11) && this.cancelCommand != null)
            this.commandListener.commandAction(this.cancelCommand, null);
        // '#' or one of the device codes -4, -7 and -12 sends okCommand when it is set.
        if ((keyCode == -4 | keyCode == -7 | keyCode == KEY_POUND | keyCode == -12) && this.okCommand != null)
            this.commandListener.commandAction(this.okCommand, null);
    }
}
