package unnamed;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** Starts the MIDlet in MicroEmulator without a window and works its screens as a user would. */
final class Phone {
    static final String CONNECT = "Соединиться";
    static final String PROFILES = "Профили";
    static final String ADVANCED = "Дополнительно";
    static final String OK = "Ок";
    static bot.IrcBot midlet;
    /** The screen the last command or choice was made on. */
    static Displayable left;

    /** A new emulator, with empty RMS, running the MIDlet. */
    static void start() {
        // The MIDlet runs on the system class loader, so the statics the tests read and reset are
        // the ones it uses.
        Headless.main(new String[] { "--usesystemclassloader", "bot.IrcBot" });
        // Returns once the main menu list is shown.
        await(List.class);
    }

    /** Exit and start the MIDlet again in the same emulator, so RMS is kept. */
    static void restart() {
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        await(List.class);
    }

    static Displayable current() {
        // Refreshed on every call, so midlet follows restarts.
        midlet = (bot.IrcBot) MIDletBridge.getCurrentMIDlet();
        return Display.getDisplay(midlet).getCurrent();
    }

    /** Waits until the current screen is of the given type. */
    static Displayable await(Class type) {
        // 100 tries of 50 ms give about 5 s before failing.
        for (int i = 0; i < 100; i++) {
            Displayable d = current();
            if (type.isInstance(d)) {
                return d;
            }
            sleep(50);
        }
        fail("no " + type.getName() + " on screen, but " + current());
        return null;
    }

    /** Waits until a screen with this title, other than the one just left, is current. */
    static Displayable await(String title) {
        for (int i = 0; i < 100; i++) {
            Displayable d = current();
            // Excluding left keeps a just-used screen with the same title from matching again.
            if (d != null && d != left && title.equals(d.getTitle())) {
                return d;
            }
            sleep(50);
        }
        fail("no " + title + " on screen, but " + current());
        return null;
    }

    static void await(Displayable screen) {
        for (int i = 0; i < 100 && current() != screen; i++) {
            sleep(50);
        }
        // The check after the loop reports both the expected screen and the actual one on timeout.
        assertTrue("not on screen: " + screen + ", but " + current(), current() == screen);
    }

    /** Picks the row with this label once a list that has it is current. */
    static void choose(String row) {
        for (int n = 0; n < 100; n++) {
            Displayable d = current();
            for (int i = 0; d instanceof List && i < ((List) d).size(); i++) {
                List list = (List) d;
                if (list.getString(i).equals(row)) {
                    list.setSelectedIndex(i, true);
                    left = list;
                    // Calls the listener directly with SELECT_COMMAND, as a selection on the list
                    // would.
                    listener(list).commandAction(List.SELECT_COMMAND, list);
                    return;
                }
            }
            sleep(50);
        }
        fail("no row " + row + " on " + current());
    }

    /** Presses the command with this label once a screen that has it is current. */
    static void press(String label) {
        for (int n = 0; n < 100; n++) {
            Displayable d = current();
            // getCommands is reached by reflection on Displayable. With no screen yet, the loop
            // simply waits.
            Vector commands = d == null ? new Vector() : (Vector) call(d, Displayable.class, "getCommands");
            for (int i = 0; i < commands.size(); i++) {
                Command c = (Command) commands.elementAt(i);
                if (c.getLabel().equals(label)) {
                    left = d;
                    listener(d).commandAction(c, d);
                    return;
                }
            }
            sleep(50);
        }
        fail("no command " + label + " on " + current());
    }

    static void press(Command c) {
        Displayable d = current();
        left = d;
        listener(d).commandAction(c, d);
    }

    static CommandListener listener(Displayable d) {
        return (CommandListener) call(d, Displayable.class, "getCommandListener");
    }

    /** Types into the text field with this label on the current form. */
    static void type(String label, String text) {
        // Only works on the form titled "Профиль". A field missing from it fails at once.
        Form form = (Form) await("Профиль");
        for (int i = 0; i < form.size(); i++) {
            if (form.get(i) instanceof TextField && label.equals(form.get(i).getLabel())) {
                ((TextField) form.get(i)).setString(text);
                return;
            }
        }
        fail("no field " + label);
    }

    /** Adds a profile through the profile form, pointed at this machine. */
    static void addProfile(String name, int port, String channels) {
        choose(PROFILES);
        press("Добавить");
        type("Имя профиля", name);
        type("IRC сервер", "127.0.0.1");
        type("Порт", String.valueOf(port));
        type("Каналы", channels);
        type("Второй ник", "Bot2");
        type("Пароль сервера", "secret");
        type("Пароль NickServ", "nspass");
        type("Сообщение при выходе", "bye all");
        press(OK);
        await("Profiles");
        // The first OK saves the form and returns to the list. This one leaves the list for the
        // main screen.
        press(OK);
        await(bot.IrcBot.getBotName());
    }

    /** The text a window holds, oldest first, its wrapped rows joined again and format codes left out. */
    static String shown(ConnectionManager window) {
        Object view = get(window, "textView");
        String[][] lines = (String[][]) get(view, "lines");
        // writeIndex is the slot written next, which in the ring is also the oldest. With 6 slots
        // and writeIndex 2, the order is 2, 3, 4, 5, 0, 1.
        int oldest = ((Integer) get(view, "writeIndex")).intValue();
        StringBuffer text = new StringBuffer();
        for (int n = 0; n < lines.length; n++) {
            String[] block = lines[(oldest + n) % lines.length];
            for (int j = 0; block != null && j < block.length; j++) {
                // Each piece starts with one format character, which is dropped here.
                text.append(block[j].substring(1));
            }
        }
        return text.toString();
    }

    /** Makes ConnectionManager's draws come out as given: each value is what nextInt returns. */
    static void dice(final int[] values) {
        set(ConnectionManager.class, "random", new Random() {
            private int next;

            public int nextInt() {
                // Once the values run out, every draw is 0. Only nextInt() is replaced; other
                // Random methods still draw normally.
                return next < values.length ? values[next++] : 0;
            }
        });
    }

    /** Connects with a profile pointed at the peer, registers, and joins #test, whose window it shows. */
    static ConnectionManager connect(IrcPeer peer) throws java.io.IOException {
        addProfile("local", peer.port(), "#test");
        choose(CONNECT);
        // Must come after choose(CONNECT), because the bot opens the socket then. It blocks for up
        // to 10 s.
        peer.accept();
        peer.expect("USER ");
        // The welcome reply goes only after the bot has sent USER.
        peer.send(":srv 001 Bot :Welcome");
        peer.expect("MODE #test");
        // Echoes the JOIN as the server would, after the bot's MODE #test.
        peer.send(":Bot!b@h JOIN :#test");
        peer.sync();
        ConnectionManager channel = (ConnectionManager) await(ConnectionManager.class);
        assertTrue(channel.getChannelName().equals("#test"));
        return channel;
    }

    static Object get(Object o, String name) {
        try {
            // A Class argument reads a static field. Only fields declared on that exact class are
            // found, not inherited ones.
            Field f = (o instanceof Class ? (Class) o : o.getClass()).getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static void set(Class type, String name, Object value) {
        try {
            Field f = type.getDeclaredField(name);
            f.setAccessible(true);
            // The null receiver means only static fields can be set.
            f.set(null, value);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static Object call(Object o, Class type, String name) {
        try {
            // Only methods with no arguments, declared on the given type. setAccessible also
            // reaches non-public ones.
            Method m = type.getDeclaredMethod(name);
            m.setAccessible(true);
            return m.invoke(o);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
        }
    }
}
