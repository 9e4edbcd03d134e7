/*
 * Tests that the bot's channel window keeps its user list, title, modes and topic in step with
 * what a loopback IRC peer sends. Each test starts with a fresh phone and a session that has
 * joined #test. The peer then sends raw server lines, and `sync` waits until the bot has handled
 * them before anything is read back. Results are read from the text the channel or status window
 * shows, from private fields, and from `hasUser`.
 */
package unnamed;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

/** Each channel's user list and title, kept from what the server says. */
public class ChannelTest extends PeerTest {
    private ConnectionManager channel;

    @Before
    public void connectToPeer() throws Exception {
        channel = connect(peer);
    }

    /** The user list as the status window shows it at the end of NAMES. */
    private String names() throws Exception {
        // 366 is the standard end-of-NAMES reply, and it makes the bot print the user list in the
        // status window.
        peer.send(":srv 366 Bot #test :End of NAMES list");
        peer.sync();
        String shown = shown(channel.connection.getStatusWindow());
        // "На канале: " is 11 characters long. Searching with `lastIndexOf` takes the most recent
        // list, so earlier reports in the window are skipped.
        return shown.substring(shown.lastIndexOf("На канале: ") + 11).trim();
    }

    @Test
    public void namesJoinPartNickQuitKickAndModeKeepTheUserList() throws Exception {
        // 353 is the standard NAMES reply. The `@` and `+` prefixes are absent from the list the
        // bot prints.
        peer.send(":srv 353 Bot = #test :@Bot +alice abe zed");
        assertEquals("Bot, alice, abe, zed,", names());
        assertTrue(shown(channel.connection.getStatusWindow()).indexOf("Пользователей на канале: 4") >= 0);

        peer.send(":dave!d@h JOIN :#test");
        peer.send(":alice!a@h PART #test :bye");
        peer.send(":abe!b@h NICK :abel");
        peer.send(":Bot!b@h MODE #test +o zed");
        assertEquals("Bot, zed, abel,abel dave,d@h", names());
        // After dave joins and alice parts, four users remain: Bot, zed, abel and dave. That gives
        // the " [4]" suffix.
        assertEquals(" [4]", get(channel, "titleSuffix"));

        peer.send(":zed!z@h QUIT :gone");
        peer.send(":Bot!b@h KICK #test dave :out");
        peer.send(":Bot!b@h MODE #test +nt");
        peer.sync();
        assertTrue(channel.hasUser("abel"));
        assertFalse(channel.hasUser("zed") || channel.hasUser("dave") || channel.hasUser("alice"));
        assertEquals("nt", get(channel, "modes").toString());
        assertTrue(shown(channel).indexOf("* Bot меняет режим на '+nt'") >= 0);
        assertTrue(shown(channel).indexOf("dave выгнан, его выгнал Bot(out)") >= 0);
    }

    @Test
    public void quitDuringStoryRegistrationLeavesEveryChannel() throws Exception {
        peer.send(":Bot!b@h JOIN :#two");
        peer.send(":alice!a@h JOIN :#test");
        peer.send(":alice!a@h JOIN :#two");
        peer.send(":alice!a@h PRIVMSG #test :!сказка");
        // This waits for the bot's reply to the story command, so registration is open before
        // alice quits.
        peer.expect("PRIVMSG #test");
        peer.send(":alice!a@h QUIT :gone");
        peer.sync();
        // `chatMode` and `storyState` are static, so they are reset here to keep later tests from
        // starting mid-story.
        ConnectionManager.chatMode = 0;
        ConnectionManager.storyState = 0;
        assertFalse(channel.hasUser("alice") || channel.connection.getChannelWindow("#two").hasUser("alice"));
    }

    @Test
    public void topicAndOwnKickAreShown() throws Exception {
        peer.send(":srv 332 Bot #test :old topic");
        peer.send(":alice!a@h TOPIC #test :new topic");
        peer.send(":srv 324 Bot #test +sn");
        peer.sync();
        assertTrue(shown(channel), shown(channel).indexOf("Тема: 'old topic'") >= 0);
        assertTrue(shown(channel), shown(channel).indexOf("alice сменил тему на 'new topic'") >= 0);
        assertEquals("sn", get(channel, "modes").toString());

        peer.send(":op!o@h KICK #test Bot :bye");
        peer.sync();
        // The channel map is checked under the upper-cased name.
        assertFalse(channel.connection.getChannels().containsKey("#TEST"));
        assertTrue(shown(channel.connection.getStatusWindow()).indexOf("Вас выгнали с #test") >= 0);
    }
}
