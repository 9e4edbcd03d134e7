package unnamed;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

/** The rules the jobs rest on: the profile index, charsets, resource files, the chat view and IRC lines. */
public class RulesTest {
    @Before
    public void startPhone() {
        start();
    }

    @Test
    public void profileIndexAddsUpdatesAndDeletesInTheMiddle() {
        BotConfig config = new BotConfig();
        config.loadConfig();
        String[] names = { "a", "b", "c" };
        for (int i = 0; i < names.length; i++) {
            config.loadProfile(-1);
            config.profileName = names[i];
            config.nickname = names[i] + "nick";
            config.addProfile();
        }
        config.currentProfile = 2;
        config.deleteProfile(1);
        assertEquals("[a, c]", Arrays.toString(config.loadProfileNames()));
        assertEquals(1, config.currentProfile);
        config.loadProfile(1);
        assertEquals("cnick", config.nickname);
        config.profileName = "c2";
        config.saveProfile(1);
        config.loadProfile(-1);
        config.profileName = "d";
        config.addProfile();

        BotConfig again = new BotConfig();
        again.loadConfig();
        assertEquals("[a, c2, d]", Arrays.toString(again.loadProfileNames()));
        assertEquals(1, again.currentProfile);
        assertEquals("cnick", again.nickname);
        again.loadProfile(0);
        assertEquals("anick", again.nickname);
        again.loadProfile(2);
        assertEquals("Bot", again.nickname);
    }

    /** Writes through a session with the given flags and reads back what the server sent in `wire`. */
    private static void roundTrip(boolean readUtf8, boolean writeUtf8, String wire) throws Exception {
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        SocketConnection session = new SocketConnection(false, "KOI8-R");
        session.setUtf8(readUtf8, writeUtf8);
        assertNull(session.connect("127.0.0.1", server.getLocalPort(), "NICK Тест\r\n"));
        Socket socket = server.accept();
        socket.setSoTimeout(5000);
        byte[] expected = "NICK Тест\r\n".getBytes(writeUtf8 ? "UTF-8" : "KOI8-R");
        byte[] got = new byte[expected.length];
        InputStream in = socket.getInputStream();
        for (int n = 0; n < got.length; n += in.read(got, n, got.length - n)) {
        }
        assertArrayEquals(expected, got);
        assertEquals(expected.length, session.getBytesSent());
        OutputStream out = socket.getOutputStream();
        out.write("привет мир\r\n".getBytes(wire));
        assertEquals("привет мир", session.readLine());
        assertEquals("привет мир".getBytes(wire).length + 40, session.getBytesReceived());
        socket.close();
        assertNull(session.readLine());
        assertFalse(session.isConnected());
        server.close();
    }

    @Test
    public void charsetFollowsTheTwoUtf8Flags() throws Exception {
        roundTrip(false, false, "KOI8-R");
        roundTrip(true, true, "UTF-8");
        roundTrip(true, false, "UTF-8");
    }

    @Test
    public void resourceFilesReadKeyValueLinesAndDropABadFile() {
        ResourceProperties good = new ResourceProperties("/fmt/good.txt");
        assertEquals("1", good.lookup("a"));
        assertEquals("два", good.lookup("b"));
        assertEquals("x=y", good.lookup("c"));
        assertEquals("", good.lookup("last"));
        assertEquals("", good.lookup("none"));
        assertEquals("", new ResourceProperties("/fmt/bad.txt").lookup("a"));
        assertEquals("", new ResourceProperties("/fmt/missing.txt").lookup("a"));
    }

    @Test
    public void chatViewWrapsToItsWidthAndScrollsWithinItsLines() {
        Font font = Font.getDefaultFont();
        ChatView view = new ChatView(0, 0, 80, font.getHeight() * 4, font, 6, true, false);
        String text = "one two three four five six seven eight nine ten";
        view.appendWrapped(new String[] { "\u00f0" + text });
        String[][] lines = (String[][]) get(view, "lines");
        StringBuffer joined = new StringBuffer();
        int rows = 0;
        for (int i = 0; i < lines.length && lines[i] != null; i++, rows++) {
            assertEquals(1, lines[i].length);
            assertEquals('\u00f0', lines[i][0].charAt(0));
            assertTrue(lines[i][0], font.stringWidth(lines[i][0].substring(1)) <= 75);
            joined.append(lines[i][0].substring(1));
        }
        assertEquals(text, joined.toString());
        assertTrue(rows > 3 && rows < 6);

        assertFalse(view.isAtBottom());
        assertTrue(view.scrollTo(-1));
        assertTrue(view.isAtBottom());
        assertFalse(view.scrollBy(1));
        assertTrue(view.scrollBy(-100));
        assertFalse(view.scrollTo(0));
        assertTrue(view.scrollTo(-3));
        assertTrue(view.isAtBottom());

        view.appendWrapped(new String[] { "\u00f0" + text });
        int stored = 0;
        for (int i = 0; i < lines.length; i++) {
            stored += lines[i] == null ? 0 : 1;
        }
        assertEquals(6, stored);
    }

    @Test
    public void mircCodesGiveEachPieceItsColourAndStyle() {
        ConnectionManager status = new Connection(new BotConfig(), Display.getDisplay(midlet)).getStatusWindow();
        status.showPlain("a\u00034red\u0002bold\u0003plain \u00031,8inv\u0016rev \u001fund");
        StringBuffer pieces = new StringBuffer();
        String[][] lines = (String[][]) get(get(status, "textView"), "lines");
        for (int i = 0; i < lines.length && lines[i] != null; i++) {
            for (int j = 0; j < lines[i].length; j++) {
                pieces.append(Integer.toHexString(lines[i][j].charAt(0))).append(':').append(lines[i][j].substring(1).trim())
                        .append(' ');
            }
        }
        String shown = pieces.toString();
        assertTrue(shown, shown.indexOf("f9:red 1f9:bold 1f7:plain 1b0:inv 10b:rev 50b:und") >= 0);
    }

    @Test
    public void ircLinesAreTrimmedSplitAndEndedByError() throws Exception {
        IrcPeer peer = new IrcPeer();
        ConnectionManager channel = connect(peer);
        peer.send("PING srv");
        assertEquals("PONG srv", peer.line());
        peer.send("   :alice!a@h PRIVMSG Bot :\u0001PING 1\u0001 and \u0001PING 2\u0001   ");
        assertEquals("NOTICE alice :\u0001PING 1\u0001", peer.line());
        assertEquals("NOTICE alice :\u0001PING 2\u0001", peer.line());
        peer.send("ERROR :Closing link");
        assertNull(peer.lineOrEnd());
        ConnectionManager status = channel.connection.getStatusWindow();
        await(status);
        assertTrue(shown(status), shown(status).indexOf("ERROR :Closing link") >= 0);
        peer.close();
    }
}
