package unnamed;

import java.net.InetAddress;
import java.net.ServerSocket;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;

import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

public class SessionTest extends PeerTest {
    /** Waits until the window manager shows this window. */
    private static ConnectionManager showing(ConnectionManager window) {
        await(window);
        return window;
    }

    /** The texts the view draws, top row first. */
    private static String drawn(ChatView view) {
        final StringBuffer texts = new StringBuffer();
        view.paint(new Graphics() {
            private Font font;

            public void setFont(Font f) {
                font = f;
            }

            public Font getFont() {
                return font;
            }

            public void drawString(String s, int x, int y, int anchor) {
                texts.append(s).append('|');
            }
        });
        return texts.toString();
    }

    @Test
    public void connectRegistersJoinsAndAnswersPing() throws Exception {
        addProfile("local", peer.port(), "#test, #two");
        choose(CONNECT);
        peer.accept();
        assertEquals("PASS secret", peer.line());
        assertEquals("NICK Bot", peer.line());
        assertEquals("USER bot 8 * :Bot", peer.line());
        peer.send(":srv 433 * Bot :Nickname is already in use");
        assertEquals("NICK Bot2", peer.line());
        peer.send(":srv 001 Bot2 :Welcome");
        assertEquals("JOIN #test", peer.line());
        assertEquals("NICKSERV IDENTIFY nspass", peer.line());
        assertEquals("NS IDENTIFY nspass", peer.line());
        assertEquals("PRIVMSG NICKSERV IDENTIFY nspass", peer.line());
        assertEquals("MODE #test", peer.line());
        assertEquals("JOIN #two", peer.expect("JOIN"));
        peer.send("PING :srv.local");
        assertEquals("PONG :srv.local", peer.expect("PONG"));
    }

    @Test
    public void refusedConnectShowsItsReason() throws Exception {
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        int port = closed.getLocalPort();
        closed.close();
        addProfile("nowhere", port, "");
        choose(CONNECT);
        ConnectionManager status = (ConnectionManager) await(ConnectionManager.class);
        assertEquals(0, status.getKind());
        assertTrue(shown(status), shown(status).indexOf("Ошибка соединения. Причина:") >= 0);
    }

    @Test
    public void windowsShowServerLinesOpenOnJoinSwitchAndScroll() throws Exception {
        ConnectionManager channel = connect(peer);
        ConnectionManager status = channel.connection.getStatusWindow();
        for (int i = 0; i < 40; i++) {
            peer.send(":srv NOTICE Bot :line " + i);
        }
        peer.sync();
        assertTrue(shown(status), shown(status).indexOf("-srv- line 39") >= 0);

        channel.keyPressed(Canvas.KEY_NUM4);
        showing(status);
        ChatView view = (ChatView) get(status, "textView");
        assertTrue(view.isAtBottom());
        assertTrue(drawn(view), drawn(view).endsWith("-srv- line 39|"));
        status.keyPressed(Canvas.KEY_NUM1);
        assertFalse(view.isAtBottom());
        String[] oldest = ((String[][]) get(view, "lines"))[0];
        StringBuffer row = new StringBuffer();
        for (int j = 0; j < oldest.length; j++) {
            row.append(oldest[j].substring(j == 0 && oldest[j].charAt(1) == ' ' ? 2 : 1)).append('|');
        }
        assertTrue(drawn(view), drawn(view).startsWith(row.toString()));
        status.keyPressed(Canvas.KEY_NUM9);
        status.keyPressed(Canvas.KEY_NUM7);
        assertTrue(view.isAtBottom());
        status.keyPressed(Canvas.KEY_NUM2);
        assertFalse(view.isAtBottom());
        status.keyPressed(Canvas.KEY_NUM8);
        assertTrue(view.isAtBottom());
        status.keyPressed(Canvas.KEY_NUM6);
        showing(channel);
    }

    @Test
    public void joinDialogJoinsTheTypedChannel() throws Exception {
        ConnectionManager channel = connect(peer);
        press("Войти");
        TextBox box = (TextBox) await(TextBox.class);
        box.setString("second");
        press(ConnectionManager.okCommand);
        assertEquals("JOIN #second", peer.expect("JOIN"));
        assertEquals("MODE #second", peer.line());
        showing(channel);
        press("Войти");
        ((TextBox) await(TextBox.class)).setString("&local");
        press(ConnectionManager.okCommand);
        assertEquals("JOIN &local", peer.expect("JOIN"));
    }

    @Test
    public void trafficShowsBytesInOutAndTotal() throws Exception {
        ConnectionManager channel = connect(peer);
        sleep(200); // the reader counts a line's bytes just after writing it
        press("Трафик");
        Form form = (Form) await("Трафик");
        int in = bot.IrcBot.session.getBytesReceived();
        int out = bot.IrcBot.session.getBytesSent();
        assertTrue(in > 0 && out > 0);
        assertEquals("Получено байт:" + in + "\nОтправлено байт:" + out + "\nВсего байт:" + (in + out),
                ((StringItem) form.get(0)).getText());
        press("Отмена");
        showing(channel);
    }

    @Test
    public void cleanRamShowsMemoryAndOkReturnsToTheChat() throws Exception {
        ConnectionManager channel = connect(peer);
        press("Очистить память");
        MessageCanvas box = (MessageCanvas) await(MessageCanvas.class);
        assertEquals("Очистить память", box.getTitle());
        StringBuffer text = new StringBuffer();
        java.util.Vector rows = ((TextLine) ((TextView) get(box, "scrollModel")).lines.elementAt(0)).items;
        for (int i = 0; i < rows.size(); i++) {
            for (int j = 0; j < ((ItemLine) rows.elementAt(i)).items.size(); j++) {
                text.append(((TextItem) ((ItemLine) rows.elementAt(i)).items.elementAt(j)).text);
            }
        }
        assertTrue(text.toString(), text.toString().startsWith("Было свободно "));
        assertTrue(text.toString(), text.toString().indexOf("Освобождено ") > 0);
        box.paint(Image.createImage(box.getWidth(), box.getHeight()).getGraphics());
        box.keyPressed(-7);
        showing(channel);
    }

    @Test
    public void closeSendsPartAndTheWindowGoesWhenConfirmed() throws Exception {
        ConnectionManager a = connect(peer);
        Connection windows = a.connection;
        peer.send(":Bot!b@h JOIN :#b");
        peer.sync();
        ConnectionManager b = showing(windows.getChannelWindow("#b"));
        b.keyPressed(Canvas.KEY_NUM4);
        showing(a);
        press("Закрыть");
        assertEquals("PART #test", peer.expect("PART"));
        assertTrue(windows.getChannels().containsKey("#TEST"));
        a.keyPressed(Canvas.KEY_NUM6);
        showing(b);
        peer.send(":Bot!b@h PART #test :Bot");
        peer.sync();
        assertFalse(windows.getChannels().containsKey("#TEST"));
        assertTrue(windows.getActiveWindow() == b);
        sleep(300);
        assertTrue(current() == b);
    }

    @Test
    public void disconnectSendsQuitAndCloseReturnsToTheMenu() throws Exception {
        ConnectionManager channel = connect(peer);
        press("Отключиться");
        await("Отключиться");
        press("Отмена");
        showing(channel);
        press("Отключиться");
        await("Отключиться");
        press(ConnectionManager.okCommand);
        assertEquals("QUIT :bye all", peer.expect("QUIT"));
        assertNull(peer.lineOrEnd());
        assertFalse(bot.IrcBot.session.isConnected());
        showing(channel.connection.getStatusWindow());
        press("Закрыть");
        await(bot.IrcBot.getBotName());
    }

    @Test
    public void ctcpVersionAndPingAreAnsweredAndActionShown() throws Exception {
        ConnectionManager channel = connect(peer);
        peer.send(":alice!a@h PRIVMSG Bot :\u0001VERSION\u0001");
        assertEquals("NOTICE alice :\u0001+" + bot.IrcBot.getBotName() + " " + bot.IrcBot.getAuthorTag() + " "
                + bot.IrcBot.getSiteAddress() + "\u0001", peer.expect("NOTICE"));
        peer.send(":alice!a@h PRIVMSG Bot :\u0001PING 12345\u0001");
        assertEquals("NOTICE alice :\u0001PING 12345\u0001", peer.expect("NOTICE"));
        peer.send(":alice!a@h PRIVMSG #test :\u0001ACTION waves\u0001");
        peer.sync();
        assertTrue(shown(channel), shown(channel).indexOf("* alice  waves") >= 0);
    }

    @Test
    public void exitSendsQuitWhenConnectedAndEndsTheMidlet() throws Exception {
        connect(peer);
        MIDletBridge.getMIDletAccess(midlet).destroyApp(true);
        assertEquals("QUIT : " + bot.IrcBot.getBotName() + " " + bot.IrcBot.getAuthorTag() + " "
                + bot.IrcBot.getSiteAddress(), peer.expect("QUIT"));
        bot.IrcBot.session.disconnect();
        start();
        choose("Выход");
        for (int i = 0; i < 100 && MIDletBridge.getCurrentMIDlet() instanceof bot.IrcBot; i++) {
            sleep(50);
        }
        assertFalse(MIDletBridge.getCurrentMIDlet() instanceof bot.IrcBot);
    }
}
