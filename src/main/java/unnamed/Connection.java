/*
 * Keeps the ordered list of chat windows, which one is on screen, and moves between them; it also
 * loads, parses and saves the trophy records. The status window is created in the constructor and
 * sits at index 0, and channel windows are appended after it. Each add, next or previous step goes
 * through switchTo, which wraps the index and shows the chosen window on the Display. Removing or
 * clearing windows adjusts activeIndex so that it stays a valid index, or -1 when nothing is left.
 * Trophy records are kept as a flat string list in the "counter" record store, and parseRecords
 * copies them into static fields that every instance shares.
 */
package unnamed;

import bot.IrcBot;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.RecordStore;

public final class Connection {
    private Display display;
    private ConnectionManager statusWindow;
    private boolean fullScreenTitle;
    private boolean showTimestamp;
    private boolean paused;
    private boolean wrapLines;
    private boolean splitLines;
    private int fontSize;
    private int maxLines;
    /**
     * Keys are the trimmed name in upper case, so "#Foo" and "#foo " find the same window, while
     * the window keeps its own casing as its title.
     */
    private Hashtable channels;
    private Hashtable queries;
    private Vector windows;
    /**
     * Index into windows of the window on screen; clearAll sets it to -1 to mean that no windows
     * exist.
     */
    private int activeIndex;
    /**
     * Static and filled only by parseRecords, so the values are shared by all instances and last
     * as long as the class.
     */
    public static String fishingNick;
    public static int fishingWeight;
    public static String fishingCatch;
    public static String diggingNick;
    public static int diggingWeight;
    public static String diggingCatch;
    public static String huntingNick;
    public static int huntingWeight;
    public static String huntingCatch;
    /**
     * Flat list of strings in the fixed order that parseRecords reads: nick, weight, catch for
     * each of three activities.
     */
    private Vector records;
    public String nick;
    public boolean modified;

    /**
     * The trophy records are loaded and parsed before the status window exists. Every window gets
     * the display options read from cs here.
     */
    public Connection(BotConfig cs, Display display) {
        this.nick = cs.nickname;
        this.modified = false;
        this.fullScreenTitle = cs.fullScreenTitle;
        this.showTimestamp = cs.showTimestamp;
        this.fontSize = cs.fontSize;
        this.maxLines = cs.historyLimit;
        this.wrapLines = cs.wrapLines;
        this.splitLines = cs.splitLines;
        this.display = display;
        this.paused = false;
        this.channels = new Hashtable();
        this.queries = new Hashtable();
        this.windows = new Vector();
        // loadRecords creates records, so it must run before parseRecords.
        this.loadRecords();
        this.parseRecords();
        this.activeIndex = 0;
        // Kind 0 marks the status window; refresh depends on it being the first entry in windows.
        this.statusWindow = new ConnectionManager(this, IrcBot.lang.lookup("statuswin"), 0, null,
                this.fullScreenTitle, this.showTimestamp, this.wrapLines, this.splitLines, this.fontSize, this.maxLines);
        this.addWindow(this.statusWindow);
    }

    public final ConnectionManager getStatusWindow() {
        return this.statusWindow;
    }

    /**
     * Returns the existing channel window when the upper-cased name matches; otherwise it creates
     * a kind 1 window, registers it and appends it, which also makes it active unless paused.
     */
    public final ConnectionManager getChannelWindow(String s) {
        s = s.trim();
        ConnectionManager window;
        if ((window = (ConnectionManager) this.channels
                .get(s.toUpperCase())) == null) {
            window = new ConnectionManager(this, s, 1, null, this.fullScreenTitle, this.showTimestamp, this.wrapLines,
                    this.splitLines, this.fontSize, this.maxLines);
            this.channels.put(s.toUpperCase(), window);
            this.addWindow(window);
        }

        return window;
    }

    /**
     * Query windows (kind 2) are registered in queries but never appended to windows, so next and
     * previous skip them and getWindowTypes does not list them.
     */
    public final ConnectionManager getQueryWindow(String s) {
        s = s.trim();
        ConnectionManager window;
        if ((window = (ConnectionManager) this.queries
                .get(s.toUpperCase())) == null) {
            window = new ConnectionManager(this, s, 2, null, this.fullScreenTitle, this.showTimestamp, this.wrapLines,
                    this.splitLines, this.fontSize, this.maxLines);
            this.queries.put(s.toUpperCase(), window);
        }

        return window;
    }

    private void addWindow(ConnectionManager log) {
        this.windows.addElement(log);
        // -1 wraps to the last index, so the window just added becomes active. With [status, #a],
        // the index wraps to 1 and #a is shown; for the first window it wraps to 0, which is
        // already active.
        this.switchTo(-1);
    }

    /**
     * Each slot holds the window's kind (0 status, 1 channel, 2 query), but the active slot is
     * reported as 4 instead.
     */
    public final int[] getWindowTypes() {
        int[] types =  new int[this.windows.size()];

        for (int i = 0; i < this.windows.size(); ++i) {
            if (i == this.activeIndex) {
                types[i] = 4;
            } else {
                types[i] = ((ConnectionManager) this.windows.elementAt(i)).getKind();
            }
        }

        return types;
    }

    /**
     * From the last window this wraps to 0 inside switchTo.
     */
    public final void nextWindow() {
        this.switchTo(this.activeIndex + 1);
    }

    public final ConnectionManager getActiveWindow() {
        return (ConnectionManager) this.windows.elementAt(this.activeIndex);
    }

    public final Display getDisplay() {
        return this.display;
    }

    /**
     * From index 0 this wraps to the last window.
     */
    public final void previousWindow() {
        this.switchTo(this.activeIndex - 1);
    }

    private void switchTo(int i) {
        // While paused, no switch happens at all, including the switch that addWindow triggers.
        if (this.paused) {
            return;
        }
        if (i >= this.windows.size()) {
            i = 0;
        }

        if (i < 0) {
            i = this.windows.size() - 1;
        }

        if (i != this.activeIndex) {
            ((ConnectionManager) this.windows.elementAt(this.activeIndex)).resetNotifyLevel(0);
            this.showScreen((ConnectionManager) this.windows.elementAt(i));
            this.activeIndex = i;
        }

        System.gc();
    }

    /**
     * Keeps activeIndex on the same window when one before it goes. With [status, #a, #b], active
     * 2, removing #a leaves active 1, which is #b. Removing the active window itself moves to the
     * one before it. A window not in the list, such as a query window, moves nothing.
     */
    public final void removeWindow(ConnectionManager log) {
        // Drops the name from the map that matches the kind, so a later get call creates a fresh
        // window.
        if (log.getKind() == 2) {
            this.queries.remove(log.getChannelName().toUpperCase());
        }
        if (log.getKind() == 1) {
            this.channels.remove(log.getChannelName().toUpperCase());
        }
        if (this.windows.contains(log) && this.windows.indexOf(log) <= this.activeIndex) {
            --this.activeIndex;
            this.windows.removeElement(log);
            this.showScreen((ConnectionManager) this.windows
                    .elementAt(this.activeIndex));
        } else {
            // A window after the active one does not shift activeIndex, so only a repaint is
            // needed.
            this.windows.removeElement(log);
            this.repaintActive();
        }
    }

    public final void showScreen(Displayable displayable) {
        this.display.setCurrent(displayable);
    }

    public final Hashtable getChannels() {
        return this.channels;
    }

    /**
     * Makes the status window active again, unless clearAll has left activeIndex at -1, and lets
     * every window show its close command.
     */
    public final void refresh() {
        this.statusWindow.showCloseCommand();

        if (this.activeIndex >= 0) {
            this.showScreen(this.statusWindow);
            this.activeIndex = 0;
        }

        // Runs down to index 1 because the status window at index 0 was handled above.
        for (int i = this.windows.size() - 1; i >= 1; --i) {
            ((ConnectionManager) this.windows.elementAt(i)).showCloseCommand();
        }

        this.statusWindow.repaint();
    }

    /**
     * Drops every window and map entry and returns to the main menu; with activeIndex at -1, a
     * later refresh will not show the status window.
     */
    public final void clearAll() {
        this.windows.removeAllElements();
        this.channels.clear();
        this.queries.clear();
        this.activeIndex = -1;
        System.gc();
        this.showScreen(IrcBot.mainMenu);
    }

    /**
     * Static, and it affects only ChatView's shared text, not this connection's windows.
     */
    public static void clearCache() {
        ChatView.recentText = "";
        System.gc();
    }

    public final void repaintActive() {
        // The size check avoids elementAt on an empty list after clearAll.
        if (this.windows.size() > 0) {
            ((ConnectionManager) this.windows.elementAt(this.activeIndex)).repaint();
        }
    }

    /**
     * Pausing blocks switchTo, so no window change can take the screen.
     */
    public final void setPaused(boolean paused) {
        this.paused = paused;
    }

    public final void clearRecords() {
        // This clears only the in-memory list; a following saveRecords stores a count of 0.
        this.records.removeAllElements();
    }

    /**
     * The "counter" store holds an int count followed by that many writeUTF strings, the same
     * layout saveRecords writes. Errors are printed and otherwise ignored.
     */
    private void loadRecords() {
        try {
        	// Passing true creates the store when it is missing. Only the first record the
        	// enumeration returns is read.
        	RecordStore store = RecordStore.openRecordStore("counter", true);
            this.records = new Vector();
            if (store.getNumRecords() > 0) {
                byte[] data = store.enumerateRecords(null, null, false).nextRecord();
                DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
                int size = dis.readInt();
                for (int j = 0; j < size; ++j) {
                    this.records.addElement(dis.readUTF());
                }
                dis.close();
            }
            store.closeRecordStore();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    public final void addRecord(String s) {
        // The entry is appended at the end, and parseRecords reads by position, so the calling
        // order decides which field each string fills.
        this.records.addElement(s);
    }

    /**
     * Fixed positions: the fishing record's nick, weight and catch at 0 to 2, digging's at 3 to 5,
     * hunting's at 6 to 8. A missing or non-numeric entry stops parsing there, leaving later fields
     * at their previous values.
     */
    public final void parseRecords() {
        try {
            fishingNick = (String) this.records.elementAt(0);
            fishingWeight = Integer.parseInt((String) this.records.elementAt(1));
            fishingCatch = (String) this.records.elementAt(2);
            diggingNick = (String) this.records.elementAt(3);
            diggingWeight = Integer.parseInt((String) this.records.elementAt(4));
            diggingCatch = (String) this.records.elementAt(5);
            huntingNick = (String) this.records.elementAt(6);
            huntingWeight = Integer.parseInt((String) this.records.elementAt(7));
            huntingCatch = (String) this.records.elementAt(8);
        } catch (Exception ex) {
        }
    }

    /**
     * Writes the same layout that loadRecords reads. For ["nick", "12", "trout"], the data is the
     * int 3 followed by three writeUTF strings.
     */
    public final void saveRecords() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            dos.writeInt(this.records.size());

            for (int j = 0; j < this.records.size(); ++j) {
                dos.writeUTF((String) this.records.elementAt(j));
            }

            dos.close();
            baos.close();
            // Deleting and recreating keeps exactly one record, the one loadRecords reads.
            // deleteRecordStore throws if the store is missing, which skips the save; the
            // constructor's loadRecords creates it.
            RecordStore.deleteRecordStore("counter");
            RecordStore record = RecordStore.openRecordStore("counter", true);
            byte[] data = baos.toByteArray();
            record.addRecord(data, 0, data.length);
            record.closeRecordStore();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
