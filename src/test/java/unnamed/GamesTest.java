package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Calendar;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

/** The channel's commands, answered by the bot through the games. */
public class GamesTest extends PeerTest {
    private void say(String text) throws Exception {
        peer.send(":alice!a@h PRIVMSG #test :" + text);
    }

    @Test
    public void rouletteSparesOrKicksAndAnswersAgain() throws Exception {
        connect(peer);
        dice(new int[] { 1 });
        say("!рулетка");
        assertEquals("PRIVMSG #testalice", peer.line());
        peer.sync();
        dice(new int[] { 0 });
        say("ну !рулетка");
        assertEquals("PRIVMSG #testalice", peer.line());
        assertEquals("KICK #test alice :Пуля дура вылетит не остановиш ! :)", peer.line());
    }

    @Test
    public void fishingCatchesAfterTwoSecondsKeepsTheRecordAndCoolsDown() throws Exception {
        connect(peer);
        dice(new int[] { 0, 5, 998, 0 });
        say("!рыбалка");
        assertEquals("PRIVMSG #testВы сверлите лунку на замёрзшем озере. Вы чувствуете поклевку и начинаете быстро"
                + " тащить что-то из воды", peer.line());
        say("!рыбалка");
        assertEquals("NOTICE alice", peer.line());
        long asked = System.currentTimeMillis();
        assertEquals("PRIVMSG #testaliceщуку999", peer.line());
        assertTrue(System.currentTimeMillis() - asked > 1000);
        assertEquals("PRIVMSG #test", peer.line());
        String record = "";
        for (int i = 0; i < 40 && record.indexOf("999") < 0; i++) {
            sleep(50); // the record is written just after the line that announces it
            RecordStore store = RecordStore.openRecordStore("counter", true);
            if (store.getNumRecords() > 0) {
                record = new String(store.enumerateRecords(null, null, false).nextRecord(), "UTF-8");
            }
            store.closeRecordStore();
        }
        assertTrue(record, record.indexOf("alice") > 0 && record.indexOf("999") > 0 && record.indexOf("щуку") > 0);
    }

    @Test
    public void diggingFindsNothingAfterTwoSecondsAndCoolsDown() throws Exception {
        connect(peer);
        dice(new int[] { 1, 3 });
        say("!копать");
        assertEquals("PRIVMSG #testВы находите развалины старой усадьбы и усиленно роете лопатами, экскаватором..."
                + " Вам кажется что ваш совочек ударился обо что-то твердое. Може это клад?!", peer.line());
        assertEquals("PRIVMSG #testalice", peer.line());
        say("!копать");
        assertEquals("NOTICE alice", peer.line());
    }

    @Test
    public void trophiesListTheSavedRecords() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        String[] records = { "alice", "700", "щуку", "bob", "300", "монету", "carol", "50", "утку" };
        out.writeInt(records.length);
        for (int i = 0; i < records.length; i++) {
            out.writeUTF(records[i]);
        }
        RecordStore store = RecordStore.openRecordStore("counter", true);
        store.addRecord(bytes.toByteArray(), 0, bytes.size());
        store.closeRecordStore();
        connect(peer);
        say("!трофеи");
        assertEquals("PRIVMSG #testaliceщуку700", peer.line());
        assertEquals("PRIVMSG #testbobмонету300", peer.line());
        assertEquals("PRIVMSG #testcarolутку50", peer.line());
    }

    @Test
    public void helpSendsTheHelpText() throws Exception {
        connect(peer);
        say("!help");
        assertEquals("NOTICE aliceКоманды бота: !рулетка, !рыбалка, !копать, !трофеи, !сказка, !help", peer.line());
    }

    @Test
    public void storyOpensRegistration() throws Exception {
        connect(peer);
        say("!сказка");
        assertEquals("PRIVMSG #test", peer.line());
        say("!сказка");
        peer.send("PING :once");
        assertEquals("PONG :once", peer.line());
        assertEquals(1, ConnectionManager.chatMode);
        ConnectionManager.chatMode = 0;
        ConnectionManager.storyState = 0;
    }

    @Test
    public void joinerIsGreetedWithTheDateAndHoliday() throws Exception {
        choose(ADVANCED);
        Form form = (Form) await(ADVANCED);
        ((ChoiceGroup) form.get(0)).setSelectedIndex(4, true);
        press(OK);
        connect(peer);
        BotConfig.greetJoiners = false;
        peer.send(":carol!c@h JOIN :#test");
        Calendar now = Calendar.getInstance();
        int day = now.get(Calendar.DAY_OF_MONTH);
        int month = now.get(Calendar.MONTH) + 1;
        assertEquals("NOTICE carol :Сегодня " + day + "." + month + "." + now.get(Calendar.YEAR) + " \u0003"
                + bot.IrcBot.holidaysDataFile.lookup(day + "+" + ConnectionManager.monthLabel(month)), peer.line());
        assertEquals("Новый год", bot.IrcBot.holidaysDataFile.lookup("1+" + ConnectionManager.monthLabel(1)));
    }
}
