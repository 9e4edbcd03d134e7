/*
 * Builds a paragraph as a Vector of ItemLine rows for a TextView and keeps height as the sum of
 * the rows' maxHeight. Both append methods split the input on newlines and then on spaces, and
 * offer each word with a trailing space to the last row. When append returns false, they open a
 * new row and retry there. A word refused even by the fresh row is cut into pieces for owner.width
 * - 10 pixels. appendStyledText measures with a system-face font and colours, appendText with a
 * CharRenderer. After each append, updateTotalHeight recomputes height from all rows.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;

final class TextLine {
    public int height;
    Vector items;
    private final TextView owner;
    private String text;
    public TextLine(TextView owner)
    {
        this.owner = owner;
        text = "";
        height = 0;
        items = new Vector();
    }
    public final void appendStyledText(String str, int textColor, int backColor, int style, int size) {
        // text accumulates the raw input, before newline replacement.
        text = text + str;
        // Guarantees a last row exists for lastElement below.
        if(items.isEmpty())
            items.addElement(new ItemLine(owner));
        // замена знаков переноса строки
        str = GraphicsUtil.replaceAll(str, "\r\n", "\n\n");
        str = GraphicsUtil.replaceAll(str, "\r", "\n");
        String[] lines = GraphicsUtil.split(str, "\n");
        for(int i = 0; i < lines.length; i++)
        {
            // Empty lines are skipped here, unlike appendText, which adds a blank row for each
            // one.
            if(!lines[i].equals(""))
            {
                // если добавленная строка содержит несколько абзацев, то добавляем новые строки для абзацев
                if(lines.length > 1)
                    items.addElement(new ItemLine(owner));
                String[] words = GraphicsUtil.split(lines[i], " ");
                for(int j = 0; j < words.length; j++)
                {
                    // On false, a new row is started and the word is tried again there.
                    if(!((ItemLine) items.lastElement()).append(words[j] + " ", textColor, backColor, style, size))
                    {
                        // создаем новую строку
                        items.addElement(new ItemLine(owner));
                        // An empty word, which comes from consecutive spaces, becomes a lone space
                        // on the new row.
                        if(words[j].length() == 0)
                            ((ItemLine) items.lastElement()).append(" ", textColor, backColor, style, size);
                        else if(!((ItemLine) items.lastElement()).append(words[j] + " ", textColor, backColor, style, size))
                        {
                            // слово длиннее строки
                            String[] strs = GraphicsUtil.wrapByFontWidth(words[j], Font.getFont(Font.FACE_SYSTEM, style, size), owner.width - 10);
                            for(int a=0;a<strs.length;a++)
                            {
                                // A piece that the current row refuses goes onto a fresh row.
                                if(!((ItemLine) items.lastElement()).append(strs[a], textColor, backColor, style, size))
                                {
                                    items.addElement(new ItemLine(owner));
                                    ((ItemLine) items.lastElement()).append(strs[a], textColor, backColor, style, size);
                                }
                            }
                        }
                    }
                }
            }
        }
        updateTotalHeight();
    }
    public final void appendText(String str, CharRenderer renderer) {
        text = text + str;
        if(items.isEmpty())
            items.addElement(new ItemLine(owner));
        // замена знаков переноса строки
        str = GraphicsUtil.replaceAll(str, "\r\n", "\n");
        str = GraphicsUtil.replaceAll(str, "\r", "\n");
        String[] lines = GraphicsUtil.split(str, "\n");
        for(int i = 0; i < lines.length; i++)
        {
            // A blank input line adds a row holding a single space, so blank lines produce a row
            // here.
            if(lines[i].equals(""))
            {
                items.addElement(new ItemLine(owner));
                ((ItemLine) items.lastElement()).append(" ", renderer);
            }
            else
            {
                // если добавленная строка содержит несколько абзацев, то добавляем новые строки для абзацев
                if(lines.length > 1)
                    items.addElement(new ItemLine(owner));
                String[] words = GraphicsUtil.split(lines[i], " ");
                for(int j = 0; j < words.length; j++)
                {
                    if(!((ItemLine) items.lastElement()).append(words[j] + " ", renderer))
                    {
                        // создаем новую строку
                        items.addElement(new ItemLine(owner));
                        if(words[j].length() == 0)
                            ((ItemLine) items.lastElement()).append(" ", renderer);
                        else if(!((ItemLine) items.lastElement()).append(words[j] + " ", renderer))
                        {
                            // слово длиннее строки
                            String[] strs = GraphicsUtil.wrapByCharWidth(words[j], renderer, owner.width - 10);
                            for(int a=0;a<strs.length;a++)
                            {
                                if(!((ItemLine) items.lastElement()).append(strs[a], renderer))
                                {
                                    items.addElement(new ItemLine(owner));
                                    ((ItemLine) items.lastElement()).append(strs[a], renderer);
                                }
                            }
                            ((ItemLine) items.lastElement()).append(" ", renderer);
                        }
                    }
                }
            }
        }
        updateTotalHeight();
    }
    /**
     * Recomputed from scratch after every append, so it always matches the current rows.
     */
    private void updateTotalHeight() {
        height = 0;
        for (int i = 0; i < items.size(); i++) {
            height += ((ItemLine) items.elementAt(i)).maxHeight;
        }
    }
}
