/*
 * Runs the phone-side front end of an IRC bot. The screens are a main menu, a profile list, a
 * profile editor form and an advanced-settings form, and one commandAction handler routes every
 * command between them. The menuState field records which screen is showing, because OK, Cancel
 * and list-select are shared commands whose meaning depends on it. Edits are copied into a
 * BotConfig instance and persisted through its save methods. Connecting stores a socket
 * connection, a chat view and a reader thread in static fields, and the static sendLine and
 * sendCommand methods then use those fields to write CRLF-terminated lines.
 */
package bot;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.IrcConnectionThread;
import unnamed.BotConfig;
import unnamed.Connection2;
import unnamed.ResourceProperties;
import unnamed.SocketConnection;
import unnamed.Connection;

public class IrcBot extends MIDlet implements CommandListener {
    /**
     * Obtained once for this MIDlet, and every screen change in this class goes through it.
     */
    private Display display = Display.getDisplay(this);

    /**
     * Public and static, so that code holding no reference to this MIDlet can read or show the
     * main menu.
     */
    public static List mainMenu;
    /**
     * Screen state read by commandAction: 0 is the main menu, 1 the profile list, 2 a new profile
     * form, 3 an edit profile form and 4 the advanced form.
     */
    private int menuState;
    /**
     * startApp can be called again after the MIDlet is paused, so this flag limits the data-file
     * setup and config load to the first call.
     */
    private boolean started;
    public static ResourceProperties lang;
    public static Connection2 session;
    private static IrcConnectionThread reader;
    private static Connection chatView;
    private static BotConfig settings;

    // Все кнопки, над которыми будут выполняться действия
    private Command connectCmd, profilesCmd, advancedCmd, exitCmd, addProfileCmd,
            setProfileCmd, delProfileCmd, okCmd, cancelCmd, yeahCmd;
    // Это форма, где сам профиль
    private TextField profileNameField, nickField, secondNickField, serverField,
            portField, channelsField, identField, realNameField, quitMsgField,
            nickServPwdField, pwdField, botOpersNicksField;
    // Это то, а что просто пользователю можно пострелять галочками
    private ChoiceGroup advancedOptions, encodingChoice;

    /**
     * Copied from the settings when a connection starts, so later edits to the profile's quit
     * message do not reach this field until the next connect.
     */
    public static String quitMessage;

    /**
     * Each of these data files is created in startApp without a load call, unlike lang, which the
     * constructor loads straight away.
     */
    public static ResourceProperties kruchuDataFile;
    public static ResourceProperties sexDataFile;
    public static ResourceProperties holidaysDataFile;
    public static ResourceProperties jokeDataFile;
    public static ResourceProperties fish1DataFile;
    public static ResourceProperties fishDataFile;
    public static ResourceProperties kop1DataFile;
    public static ResourceProperties kopDataFile;
    public static ResourceProperties oxota1DataFile;
    public static ResourceProperties oxotaDataFile;

    // This List contains user's profiles list
    private List profilesList;

    /**
     * The language file is loaded first because every menu entry and command label below comes
     * from lang.lookup.
     */
    public IrcBot() {
        lang = new ResourceProperties("/etc/lng.rus");
        lang.load();
        mainMenu = new List(getBotName(), Choice.IMPLICIT);
        mainMenu.setCommandListener(this);

        mainMenu.append(lang.lookup("Connect"), null);
        mainMenu.append(lang.lookup("Profiles"), null);
        mainMenu.append(lang.lookup("Advanced"), null);
        mainMenu.append(lang.lookup("Exit"), null);

        mainMenu.setCommandListener(this);

        connectCmd = new Command(lang.lookup("Connect"), Command.OK, 1);
        profilesCmd = new Command(lang.lookup("Profiles"), Command.SCREEN, 2);
        advancedCmd = new Command(lang.lookup("Advanced"), Command.SCREEN, 3);
        exitCmd = new Command(lang.lookup("Exit"), Command.EXIT, 6);

        addProfileCmd = new Command(lang.lookup("AddProfile"), Command.SCREEN, 2);
        setProfileCmd = new Command(lang.lookup("SetProfile"), Command.SCREEN, 3);
        delProfileCmd = new Command(lang.lookup("DelProfile"), Command.SCREEN, 4);

        okCmd = new Command(lang.lookup("Ok"), Command.OK, 1);
        cancelCmd = new Command(lang.lookup("Cancel"), Command.EXIT, 10);
        yeahCmd = new Command(lang.lookup("Yeah"), Command.OK, 1);

        // The config object is created here, but its stored values are only read in startApp
        // through loadConfig.
        settings = new BotConfig();
        started = false;
    }

    // А это типа конструктор.... для MIDLET-а
    public void startApp() {
        // Skipped on a resume, so a running session and the current screen are left untouched.
        if (!started) {
            kruchuDataFile = new ResourceProperties("/etc/kruchu.dat");
            sexDataFile = new ResourceProperties("/etc/sex.dat");
            holidaysDataFile = new ResourceProperties("/etc/holidays.dat");
            jokeDataFile = new ResourceProperties("/etc/joke.dat");
            fish1DataFile = new ResourceProperties("/etc/fish1.dat");
            fishDataFile = new ResourceProperties("/etc/fish.dat");
            kop1DataFile = new ResourceProperties("/etc/kop1.dat");
            kopDataFile = new ResourceProperties("/etc/kop.dat");
            oxota1DataFile = new ResourceProperties("/etc/oxota1.dat");
            oxotaDataFile = new ResourceProperties("/etc/oxota.dat");
            settings.loadConfig();
            display.setCurrent(mainMenu);
            // menuState 0 tells commandAction that list selections now come from the main menu.
            menuState = 0;
            started = true;
        }
    }

    /**
     * Handles every command for all screens. Main-menu picks are turned into calls to this same
     * method with the matching command and a null displayable, so each action has one code path
     * whatever the trigger.
     */
    public void commandAction(Command command, Displayable mid) {
        if (command == List.SELECT_COMMAND && menuState == 0) {
            // Matches the selected entry by its translated label rather than its index, so the
            // labels appended in the constructor and the lookups here must use the same keys.
            String selectedItem = mainMenu.getString(mainMenu.getSelectedIndex());

            if (selectedItem.equals(lang.lookup("Connect"))) {
                commandAction(connectCmd, null);
            }
            if (selectedItem.equals(lang.lookup("Profiles"))) {
                commandAction(profilesCmd, null);
            }
            if (selectedItem.equals(lang.lookup("Advanced"))) {
                commandAction(advancedCmd, null);
            }
            if (selectedItem.equals(lang.lookup("Exit"))) {
                commandAction(exitCmd, null);
            }
            return;
        }
        if (command == yeahCmd) {
            display.setCurrent(mainMenu);
            return;
        }

        if (command == connectCmd) {
            // A plain progress form stays on screen until the chat view or the reader thread
            // replaces it.
            Form bubble = new Form("Ok");
            bubble.append("соединение...");
            display.setCurrent(bubble);
            quitMessage = settings.quitMessage;
            // The connection is created and given its UTF-8 options before the chat view and
            // reader thread, which both receive it.
            session = new SocketConnection(settings.nonBlockingRead, settings.charset);

            session.setUtf8(settings.readUtf8, settings.writeUtf8);
            // Вид чата
            chatView = new Connection(settings, display);
            // The reader thread gets the same settings, session and chat view, and is started only
            // after all three exist.
            reader = new IrcConnectionThread(settings, session, chatView);
            reader.start();
            // Asks the VM to collect garbage after the screen objects built so far have been
            // replaced.
            System.gc();
            return;
        }
        if (command == exitCmd) {
            try {
                // Passing true makes destroyApp send QUIT when connected instead of throwing, so
                // the catch is left empty and the MIDlet always exits.
                destroyApp(true);
            } catch (MIDletStateChangeException err) {
            }
            notifyDestroyed();
            return;
        }

        if (command == okCmd
                || command == cancelCmd
                || command == List.SELECT_COMMAND) {
            boolean actionListened = false;
            // List selection on the main menu was already handled above, so any of these commands
            // arriving in state 0 is ignored.
            if (menuState == 0) {
                actionListened = true;
            }
            if (actionListened == true) {
                return;
            }
            if (menuState == 1) {
                menuState = 0;

                // The highlighted profile becomes the current one, is stored as such, and is
                // loaded into settings before returning to the main menu. If the list is empty,
                // getSelectedIndex returns -1.
                settings.currentProfile = profilesList.getSelectedIndex();
                settings.saveCurrentProfile();
                profilesList = null;
                settings.loadProfile(settings.currentProfile);
                display.setCurrent(mainMenu);
                return;
            }
            if (menuState == 2 || menuState == 3) {
                boolean editing = false;
                boolean allowedAction = false;
                if (menuState == 3) {
                    editing = true;
                }
                // Only OK, in both add and edit mode, lets the form's values be saved, and Cancel
                // always discards them.
                if (command == okCmd && editing == false) {
                    allowedAction = true;
                }
                if (command == okCmd && editing == true) {
                    allowedAction = true;
                }
                if (command == cancelCmd) {
                    allowedAction = false;
                }
                if (allowedAction == true) {
                    // An empty nick stops the save. The method returns before the fields are
                    // cleared, so the form keeps what the user typed for another try.
                    if (nickField.getString().equals("")) {
                        Alert warning = new Alert("WARNING", "Nick must be set",
                                null, AlertType.WARNING);
                        warning.setTimeout(Alert.FOREVER);
                        display.setCurrent(warning);
                        return;
                    }
                    menuState = 1;

                    settings.profileName = profileNameField.getString();
                    settings.nickname = nickField.getString();
                    settings.secondNick = secondNickField.getString();
                    settings.server = serverField.getString();
                    // Parsed through parsePort, so an empty or non-numeric entry is stored as port
                    // 0.
                    settings.port = parsePort(portField.getString());
                    settings.channels = channelsField.getString();
                    settings.ident = identField.getString();
                    settings.realName = realNameField.getString();
                    settings.nickServPassword = nickServPwdField.getString();
                    settings.quitMessage = quitMsgField.getString();
                    settings.password = pwdField.getString();

                    if (editing == true) {
                        // In edit mode, the profile is written back to the slot still highlighted
                        // in the profile list, which must not change while the form is open.
                        settings.saveProfile(profilesList.getSelectedIndex());
                    } else {
                        settings.addProfile();
                    }
                }
                // Every profile field reference is cleared on both OK and Cancel, so the next add
                // or edit builds a fresh form.
                menuState = 1;
                profileNameField = null;
                nickField = null;
                secondNickField = null;
                serverField = null;
                portField = null;
                channelsField = null;
                identField = null;
                realNameField = null;
                nickServPwdField = null;
                quitMsgField = null;
                pwdField = null;

                // After OK, the profile list is rebuilt from storage so that a new or renamed
                // profile appears, while Cancel just shows the existing list again.
                if (command == okCmd) {
                    commandAction(profilesCmd, null);
                } else {
                    display.setCurrent(profilesList);
                }
                return;
            }
            if (menuState == 4) {
                menuState = 0;
                if (command == okCmd) {
                    // Checkbox indexes 0 to 4 follow the append order in the advanced branch
                    // below, so reordering one list without the other mixes up these settings.
                    settings.nonBlockingRead = advancedOptions.isSelected(0);
                    settings.allServerMessages = advancedOptions.isSelected(1);
                    settings.readUtf8 = advancedOptions.isSelected(2);
                    settings.writeUtf8 = advancedOptions.isSelected(3);
                    // The join-greeting flag and the admin nick list are static on BotConfig
                    // rather than fields of this settings instance.
                    BotConfig.greetJoiners = advancedOptions.isSelected(4);
                    // The stored charset is the label of the selected popup entry, so the encoding
                    // names appended below are also the saved values.
                    settings.charset = encodingChoice.getString(encodingChoice.getSelectedIndex());
                    BotConfig.admins = botOpersNicksField.getString();
                    settings.saveSettings();
                }
                advancedOptions = null;
                encodingChoice = null;
                botOpersNicksField = null;
                display.setCurrent(mainMenu);
                return;
            }
            return;
        }
        if (command == profilesCmd) {
            // The list is rebuilt from the stored profile names on every visit, which also
            // refreshes it after a delete or a save.
            String[] profiles = settings.loadProfileNames();
            profilesList = new List("Profiles", Choice.IMPLICIT);
            for (int i = 0; i < profiles.length; i++) {
                profilesList.append(profiles[i], null);
            }

            // A negative current profile means none is chosen, and the default list selection is
            // kept.
            if (settings.currentProfile >= 0) {
                profilesList.setSelectedIndex(settings.currentProfile, true);
            }

            profilesList.addCommand(addProfileCmd);
            profilesList.addCommand(setProfileCmd);
            profilesList.addCommand(delProfileCmd);
            profilesList.addCommand(okCmd);
            profilesList.setCommandListener(this);

            display.setCurrent(profilesList);

            // State 1 makes the shared OK and select commands act as choosing a profile.
            menuState = 1;
            return;
        }

        if (command == addProfileCmd || command == setProfileCmd) {
            if (command == setProfileCmd) {
                // Editing loads the highlighted profile into settings, while adding passes -1, and
                // the form below is then filled from whatever settings holds.
                settings.loadProfile(profilesList.getSelectedIndex());
            } else {
                settings.loadProfile(-1);
            }

            profileNameField = new TextField(lang.lookup("ProfileName"), settings.profileName, 10, TextField.ANY);
            nickField = new TextField(lang.lookup("Nick"), settings.nickname, 20, TextField.ANY);
            secondNickField = new TextField(lang.lookup("SecondNick"), settings.secondNick, 20, TextField.ANY);
            serverField = new TextField(lang.lookup("IRCserver"), settings.server, 200, TextField.URL);
            // The int port is turned into text for a NUMERIC field holding at most 5 characters.
            portField = new TextField(lang.lookup("Port"), (new Integer(settings.port)).toString(), 5, TextField.NUMERIC);
            channelsField = new TextField(lang.lookup("Channels"), settings.channels, 600, TextField.ANY);
            identField = new TextField(lang.lookup("Ident"), settings.ident, 25, TextField.ANY);
            realNameField = new TextField(lang.lookup("RealName"), settings.realName, 50, TextField.ANY);
            nickServPwdField = new TextField(lang.lookup("nspwd"), settings.nickServPassword, 30, TextField.PASSWORD);
            quitMsgField = new TextField(lang.lookup("quitmsg"), settings.quitMessage, 255, TextField.ANY);
            pwdField = new TextField(lang.lookup("pwd"), settings.password, 10, TextField.PASSWORD);

            Form configForm = new Form(lang.lookup("Configuration"));

            configForm.append(profileNameField);
            configForm.append(nickField);
            configForm.append(secondNickField);
            configForm.append(serverField);
            configForm.append(portField);
            configForm.append(channelsField);
            configForm.append(identField);
            configForm.append(realNameField);
            configForm.append(nickServPwdField);
            configForm.append(quitMsgField);
            configForm.append(pwdField);

            // State 3 marks an edit and state 2 a new profile; the OK branch above uses this to
            // choose saveProfile or addProfile.
            if (command == setProfileCmd) {
                menuState = 3;
            } else {
                menuState = 2;
            }

            configForm.addCommand(okCmd);
            configForm.addCommand(cancelCmd);
            configForm.setCommandListener(this);

            display.setCurrent(configForm);
            return;
        }

        if (command == delProfileCmd) {
            // Deletes the highlighted profile, then reuses the profiles branch to rebuild and show
            // the list.
            settings.deleteProfile(profilesList.getSelectedIndex());
            commandAction(profilesCmd, null);
            return;
        }
        if (command == advancedCmd) {
            advancedOptions = new ChoiceGroup(lang.lookup("Advanced"), Choice.MULTIPLE);
            advancedOptions.append(lang.lookup("usesp"), null);
            advancedOptions.append(lang.lookup("msgfromsrv"), null);
            advancedOptions.append(lang.lookup("lutf8"), null);
            advancedOptions.append(lang.lookup("wutf8"), null);
            advancedOptions.append(lang.lookup("usehello"), null);

            // Each checkbox starts from the current setting, in the same index order that the OK
            // branch reads back.
            advancedOptions.setSelectedIndex(0, settings.nonBlockingRead);
            advancedOptions.setSelectedIndex(1, settings.allServerMessages);
            advancedOptions.setSelectedIndex(2, settings.readUtf8);
            advancedOptions.setSelectedIndex(3, settings.writeUtf8);
            advancedOptions.setSelectedIndex(4, BotConfig.greetJoiners);

            encodingChoice = new ChoiceGroup(lang.lookup("Encoding"), Choice.POPUP);
            encodingChoice.append("ISO-8859-1", null);
            encodingChoice.append("ISO-8859-2", null);
            encodingChoice.append("UTF-8", null);
            encodingChoice.append("KOI8-R", null);
            encodingChoice.append("Windows-1251", null);
            encodingChoice.append("Windows-1255", null);

            // Maps the stored charset name to its popup index, for example KOI8-R selects index 3,
            // and any name not in the list falls back to index 0.
            if (!settings.charset.equals("ISO-8859-1")) {
                if (settings.charset.equals("ISO-8859-2")) {
                    encodingChoice.setSelectedIndex(1, true);
                } else if (settings.charset.equals("UTF-8")) {
                    encodingChoice.setSelectedIndex(2, true);
                } else if (settings.charset.equals("KOI8-R")) {
                    encodingChoice.setSelectedIndex(3, true);
                } else if (settings.charset.equals("Windows-1251")) {
                    encodingChoice.setSelectedIndex(4, true);
                } else if (settings.charset.equals("Windows-1255")) {
                    encodingChoice.setSelectedIndex(5, true);
                } else {
                    encodingChoice.setSelectedIndex(0, true);
                }
            } else {
                encodingChoice.setSelectedIndex(0, true);
            }

            botOpersNicksField = new TextField(lang.lookup("botopersnicks"), BotConfig.admins, 512, TextField.ANY);

            Form advancedForm = new Form(lang.lookup("Advanced"));
            advancedForm.append(advancedOptions);
            advancedForm.append(encodingChoice);
            // Adds a line of text built from the three helper strings at the end of this class.
            advancedForm.append(getBotName() + " " + getAuthorTag() + " " + getSiteAddress());

            // State 4 makes OK save these options and Cancel drop them; both clear the form
            // references and return to the main menu.
            menuState = 4;

            advancedForm.addCommand(okCmd);
            advancedForm.addCommand(cancelCmd);
            advancedForm.setCommandListener(this);
            display.setCurrent(advancedForm);
            return;
        }
    }

    public void pauseApp() {
    }

    /**
     * With no session or no live connection there is nothing to close. When connected, an
     * unconditional destroy sends a QUIT built from the three helper strings rather than the
     * profile's quit message, and a conditional one refuses by throwing, so the MIDlet stays
     * alive.
     */
    public void destroyApp(boolean flag) throws MIDletStateChangeException {
        if (session == null || !session.isConnected()) {
            return;
        }
        if (flag) {
            sendCommand("QUIT : " + getBotName() + " " + getAuthorTag() + " " + getSiteAddress());
        } else {
            throw new MIDletStateChangeException("IRC is still connected");
        }
    }

    /**
     * Returns 0 for input that Integer.parseInt rejects, so "6667" gives 6667 and an empty string
     * gives 0.
     */
    private static int parsePort(String s) {
        int i = 0;
        try {
            i = Integer.parseInt(s);
        } catch (NumberFormatException e) {
        }
        return i;
    }

    /**
     * Adds the CRLF line ending that IRC requires, and sets the reader thread's flushNeeded flag
     * after every send made while connected. Lines are dropped without notice when no connection
     * is live.
     */
    public static void sendLine(String line) {
        if (!session.isConnected()) {
            return;
        }
        line += "\r\n";
        String error;
        // A non-null result from send is shown in the status window; flushNeeded is set either
        // way.
        if ((error = session.send(line)) != null) {
            chatView.getStatusWindow().showWarning(error);
        }
        reader.flushNeeded = true;
    }

    /**
     * Works the same way as sendLine: it is skipped when not connected, a non-null send result is
     * shown as a warning in the status window, and the reader's flushNeeded flag is set after each
     * send.
     */
    public static void sendCommand(String command) {
        String fullCmd = command;
        if (!session.isConnected()) {
            return;
        }
        fullCmd += "\r\n";
        String error;
        if ((error = session.send(fullCmd)) != null) {
            chatView.getStatusWindow().showWarning(error);
        }
        reader.flushNeeded = true;
    }

    /**
     * Builds the string one character at a time with a StringBuffer. The result is used in the
     * advanced form text and in the QUIT message.
     */
    public static String getSiteAddress() {
        return new StringBuffer().append('b').append('o').append('t').append('h').append('o').append('m').append('e').append('.').append('e').append('x').append('a').append('m').append('p').append('l').append('e').toString();
    }

    /**
     * Built one character at a time. It is used as the main menu title and in the advanced form
     * text and the QUIT message.
     */
    public static String getBotName() {
        return new StringBuffer().append('G').append('a').append('m').append('e').append('B').append('o').append('t').toString();
    }

    /**
     * Built one character at a time. It appears alongside the other two helper strings in the
     * advanced form and the QUIT message.
     */
    public static String getAuthorTag() {
        return new StringBuffer().append('о').append('т').append(' ').append('П').append('е').append('Т').append('р').append('О').append('в').append('И').append('ч').append('А').toString();
    }
}
