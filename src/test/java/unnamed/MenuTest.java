/*
 * Works the MIDlet's menus as a user would, through the `Phone` helpers. The tests check the
 * main-menu labels, adding, editing, choosing and deleting profiles, the refusal of an empty nick,
 * and the advanced options. `restart` keeps RMS, so checks made after it show what was saved
 * rather than what is only held in memory.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static unnamed.Phone.*;

public class MenuTest {
    /**
     * `start` gives each test a new emulator with empty RMS, so the profiles and options of one
     * test never reach another.
     */
    @Before
    public void startPhone() {
        start();
    }

    /**
     * This copies a list's labels in row order, so a whole list can be compared as one
     * `Arrays.toString` string.
     */
    private static String[] rows(List list) {
        String[] rows = new String[list.size()];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = list.getString(i);
        }
        return rows;
    }

    @Test
    public void mainMenuShowsItsLabels() {
        List menu = (List) await(List.class);
        assertEquals("[Соединиться, Профили, Дополнительно, Выход]", java.util.Arrays.toString(rows(menu)));
    }

    @Test
    public void profilesAreAddedEditedChosenDeletedAndKept() {
        addProfile("home", 6667, "#a");
        addProfile("work", 6668, "#b");
        choose(PROFILES);
        List list = (List) await("Profiles");
        assertEquals("[home, work]", java.util.Arrays.toString(rows(list)));

        list.setSelectedIndex(0, true);
        press("Изменить");
        type("Имя профиля", "house");
        press(OK);
        // `await` skips the screen just left, so this returns only once the profile list is shown
        // again after the form.
        list = (List) await("Profiles");
        assertEquals("[house, work]", java.util.Arrays.toString(rows(list)));

        choose("work");
        await(bot.IrcBot.getBotName());
        choose(PROFILES);
        list = (List) await("Profiles");
        // Choosing "work" made it the current profile, so the list reopens with row 1 selected.
        assertEquals(1, list.getSelectedIndex());
        list.setSelectedIndex(0, true);
        press("Удалить");
        list = (List) await("Profiles");
        assertEquals("[work]", java.util.Arrays.toString(rows(list)));

        // The deletion must still hold after a restart, which shows it was written to RMS.
        restart();
        choose(PROFILES);
        list = (List) await("Profiles");
        assertEquals("[work]", java.util.Arrays.toString(rows(list)));
        // Only "work" remains, so the edit form opens on it. Its fifth item is expected to hold
        // the saved port.
        press("Изменить");
        Form form = (Form) await("Профиль");
        assertEquals("6668", ((javax.microedition.lcdui.TextField) form.get(4)).getString());
    }

    @Test
    public void emptyNickIsRefused() {
        choose(PROFILES);
        press("Добавить");
        type("Ник", "");
        press(OK);
        Alert alert = (Alert) await(Alert.class);
        assertEquals("Nick must be set", alert.getString());
        // A fresh `BotConfig` reads names from RMS, so a count of zero proves the refused profile
        // was never stored.
        assertEquals(0, new BotConfig().loadProfileNames().length);
    }

    @Test
    public void advancedSettingsAreKept() {
        choose(ADVANCED);
        Form form = (Form) await(ADVANCED);
        ChoiceGroup options = (ChoiceGroup) form.get(0);
        assertEquals("Приветствовать вошедших", options.getString(4));
        // The five flags match the five options, and the fifth is the joiner greeting whose label
        // was checked above.
        options.setSelectedFlags(new boolean[] { true, false, false, true, true });
        ((ChoiceGroup) form.get(1)).setSelectedIndex(3, true);
        press(OK);
        await(bot.IrcBot.getBotName());

        restart();
        choose(ADVANCED);
        form = (Form) await(ADVANCED);
        boolean[] flags = new boolean[5];
        ((ChoiceGroup) form.get(0)).getSelectedFlags(flags);
        assertEquals("[true, false, false, true, true]", java.util.Arrays.toString(flags));
        ChoiceGroup encoding = (ChoiceGroup) form.get(1);
        // The encoding chosen at index 3 must read back as KOI8-R after the restart.
        assertEquals("KOI8-R", encoding.getString(encoding.getSelectedIndex()));
        // `greetJoiners` is static, so it is set false again to keep the greeting turned on above
        // out of later tests.
        BotConfig.greetJoiners = false;
    }
}
