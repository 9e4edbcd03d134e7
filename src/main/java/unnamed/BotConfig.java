package unnamed;

import bot.IrcBot;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Persists bot settings and connection profiles to RMS.
 */
public final class BotConfig {

    /** Index of the currently selected profile */
    public int currentProfile = -1;

    /** Whether the socket is read only when bytes are waiting (advanced option 1) */
    public boolean nonBlockingRead = false;

    /** Whether server lines the bot does not handle are shown in the status window */
    public boolean allServerMessages = true;

    /** Character encoding for IRC messages */
    public String charset = "Windows-1251";

    /** Whether lines from the server are read as UTF-8 */
    public boolean readUtf8 = true;

    /** Whether lines to the server are written as UTF-8 */
    public boolean writeUtf8 = false;

    /** Whether a user who joins gets the date and the day's holiday */
    public static boolean greetJoiners = false;

    /** Maximum number of messages retained in the inline log */
    int historyLimit = 50;

    /** Length past which the chat view's recent text is dropped */
    public static int recentTextLimit = 640;

    /** Command prefix used with !commands */
    public static String commandPrefix = "!";

    /** Hostmask patterns for bot owners */
    public static String owner = "";

    /** Hostmask patterns for bot administrators */
    public static String admins = "";

    /** Whether windows draw the title and clock bar */
    boolean fullScreenTitle = true;

    /** Whether window lines start with the time */
    boolean showTimestamp = true;

    /** Whether window lines keep their own formats; otherwise a line is one plain run */
    boolean wrapLines = true;

    /** Whether mIRC colour and style codes in window lines are applied */
    boolean splitLines = true;

    /** Window font: 0 small, 2 large, 3 small in plain mode, others medium */
    int fontSize = 0;

    /** Connection state flag */
    boolean running = false;

    /** Seconds after which the reader thread sends what is pending anyway */
    int flushSeconds = 10;

    /** Record store IDs for each profile */
    private int[] recordIds;

    // Current profile fields
    public String profileName;
    public String nickname;
    public String secondNick;
    public String password;
    public int port;
    public String channels;
    public String ident;
    public String realName;
    public String server;
    public String quitMessage;
    public String nickServPassword;

    /**
     * Loads persistent configuration from RMS.
     * Resets the stores when the format version differs.
     */
    public final void loadConfig() {
        try {
            RecordStore store = RecordStore.openRecordStore("botcfg", true);
            store.getNumRecords();
            String version;

            try {
                version = new DataInputStream(
                        new ByteArrayInputStream(store.getRecord(1))).readUTF();
            } catch (Exception e) {
                version = "";
            }

            // Any other version, or no readable record 1, wipes both stores so no record is read
            // in an outdated layout.
            if (!version.equals("0.1")) {
                // The store is closed before deletion, since RMS refuses to delete a store that is
                // still open.
                store.closeRecordStore();

                try {
                    RecordStore.deleteRecordStore("botcfg");
                    RecordStore.deleteRecordStore("botprof");
                } catch (Exception e) {
                    // ignore
                }

                store = RecordStore.openRecordStore("botcfg", true);

                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                DataOutputStream dos;
                byte[] data;
                dos = new DataOutputStream(bos);
                dos.writeUTF("0.1");
                data = bos.toByteArray();
                dos.close();
                // Record IDs in a new store start at 1, so these adds fix the layout: 1 version, 2
                // current profile, 3 basic settings, 4 display settings.
                store.addRecord(data, 0, data.length);

                data = new byte[0];
                store.addRecord(data, 0, data.length); // current profile
                store.addRecord(data, 0, data.length); // basic settings
                store.addRecord(data, 0, data.length); // display settings
                // The empty placeholders exist so the setRecord calls below can overwrite IDs 2 to
                // 4, which would fail on missing records.
                store.addRecord(data, 0, data.length);

                saveCurrentProfile();
                saveSettings();

                // Display settings are written inline in the same field order the else branch
                // reads them back from record 4.
                try {
                    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                    DataOutputStream out;
                    byte[] bytes;

                    out = new DataOutputStream(buffer);
                    out.writeBoolean(fullScreenTitle);
                    out.writeBoolean(showTimestamp);
                    out.writeBoolean(wrapLines);
                    out.writeBoolean(splitLines);
                    out.writeInt(fontSize);
                    bytes = buffer.toByteArray();
                    out.close();
                    buffer.close();

                    RecordStore cfgStore = RecordStore.openRecordStore("botcfg", true);
                    cfgStore.setRecord(4, bytes, 0, bytes.length);
                    cfgStore.closeRecordStore();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Reads in this branch must mirror the write order of saveSettings and the display
                // block exactly, or later fields decode garbage.
                currentProfile = new DataInputStream(
                        new ByteArrayInputStream(store.getRecord(2))).readInt();

                DataInputStream dis = new DataInputStream(
                        new ByteArrayInputStream(store.getRecord(3)));
                nonBlockingRead = dis.readBoolean();
                allServerMessages = dis.readBoolean();
                charset = dis.readUTF();
                readUtf8 = dis.readBoolean();
                writeUtf8 = dis.readBoolean();
                greetJoiners = dis.readBoolean();
                historyLimit = dis.readInt();
                recentTextLimit = dis.readInt();
                commandPrefix = dis.readUTF();
                owner = dis.readUTF();
                admins = dis.readUTF();

                dis = new DataInputStream(new ByteArrayInputStream(store.getRecord(4)));
                fullScreenTitle = dis.readBoolean();
                showTimestamp = dis.readBoolean();
                wrapLines = dis.readBoolean();
                splitLines = dis.readBoolean();
                fontSize = dis.readInt();
                dis.close();
            }

            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs even after a failed load, so profile names and the selected profile are still
        // populated.
        loadProfileNames();
        // A currentProfile of -1 loads built-in defaults rather than a stored profile.
        loadProfile(currentProfile);
    }

    /**
     * Reads all profile names from RMS.
     * @return array of profile names, or null on error
     */
    public final String[] loadProfileNames() {
        String[] names = null;
        try {
            RecordStore store = RecordStore.openRecordStore("botprof", true);

            // A fresh profile store gets an index record of four zero bytes, which reads back as a
            // profile count of 0.
            if (store.getNumRecords() == 0) {
                store.addRecord(new byte[4], 0, 4);
                store.closeRecordStore();
                recordIds = new int[0];
                names = new String[0];
            } else {
                DataInputStream dis = new DataInputStream(
                        new ByteArrayInputStream(store.getRecord(1)));
                // The record bytes are already copied into the stream, so the store can close
                // before parsing.
                store.closeRecordStore();

                // Index layout: an int count, then per profile a UTF name followed by its int
                // record ID.
                recordIds = new int[(names = new String[dis.readInt()]).length];
                for (int i = 0; i < names.length; i++) {
                    names[i] = dis.readUTF();
                    recordIds[i] = dis.readInt();
                }
                dis.close();
            }
        } catch (Exception e) {
            // On failure names stays null and recordIds keeps its previous value.
            e.printStackTrace();
        }

        return names;
    }

    /**
     * Loads a profile by index into the public configuration fields.
     * @param index profile index, or negative for defaults
     */
    public final void loadProfile(int index) {
        // Negative indexes fill every field with defaults, so no field is left null after startup.
        if (index < 0) {
            profileName = "IRC";
            nickname = "Bot";
            secondNick = "";
            password = "";
            port = 6667;
            this.channels = "";
            ident = "bot";
            realName = "Bot";
            nickServPassword = "";
            this.quitMessage = new StringBuffer()
                    .append(IrcBot.getBotName())
                    .append(" ")
                    .append(IrcBot.getAuthorTag())
                    .append(" ")
                    .append(IrcBot.getSiteAddress())
                    .toString();
            server = "";
        } else if (index < recordIds.length) {
            try {
                int recordId = recordIds[index];
                RecordStore store = RecordStore.openRecordStore("botprof", false);

                // An ID of zero or less is treated as no stored record and leaves the fields
                // unchanged.
                if (recordId > 0) {
                    DataInputStream dis = new DataInputStream(
                            new ByteArrayInputStream(store.getRecord(recordId)));
                    // Field order must match the write order in saveProfile.
                    profileName = dis.readUTF();
                    nickname = dis.readUTF();
                    secondNick = dis.readUTF();
                    password = dis.readUTF();
                    port = dis.readInt();
                    this.channels = dis.readUTF();
                    ident = dis.readUTF();
                    realName = dis.readUTF();
                    nickServPassword = dis.readUTF();
                    server = dis.readUTF();
                    this.quitMessage = dis.readUTF();
                }

                store.closeRecordStore();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /** Saves the current fields as a new profile at the end of the list */
    public final void addProfile() {
        // An index equal to the current count makes updateIndex append an entry and create its
        // record.
        saveProfile(recordIds.length);
    }

    /** Saves the profile at the given index to RMS */
    public final void saveProfile(int index) {
        try {
            RecordStore store = RecordStore.openRecordStore("botprof", false);
            // The index is updated first because, for a new profile, this is where the record ID
            // used below gets allocated.
            updateIndex(store, index, profileName);

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);
            dos.writeUTF(profileName);
            dos.writeUTF(nickname);
            dos.writeUTF(secondNick);
            dos.writeUTF(password);
            dos.writeInt(port);
            dos.writeUTF(this.channels);
            dos.writeUTF(ident);
            dos.writeUTF(realName);
            dos.writeUTF(nickServPassword);
            dos.writeUTF(server);
            dos.writeUTF(this.quitMessage);
            byte[] data = bos.toByteArray();
            dos.close();

            // Overwrites the record just created or the existing one, so the store never holds two
            // records for one profile.
            store.setRecord(recordIds[index], data, 0, data.length);
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Deletes the profile at the given index */
    public final void deleteProfile(int index) {
        try {
            RecordStore store = RecordStore.openRecordStore("botprof", false);
            // The profile record goes first, then its entry is dropped from the index.
            store.deleteRecord(recordIds[index]);
            updateIndex(store, index, null);
            store.closeRecordStore();
            // updateIndex may have clamped the selection; the stored one must follow it.
            saveCurrentProfile();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Adds, updates or removes a profile entry in the index record */
    private void updateIndex(RecordStore store, int index, String name)
            throws IOException, RecordStoreException {
        byte[] data = store.getRecord(1);
        DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);

        int count = dis.readInt();
        boolean newProfile = false;

        // A null name with a valid index means delete; recordIds is rebuilt to the smaller size.
        if (name == null && index >= 0 && index < count) {
            count--; // delete profile
            recordIds = new int[count];
            // A profile listed before the selected one goes, so the selection moves up with it.
            if (index < currentProfile) currentProfile--;
        } else if (index >= 0 && index < count) {
            if (name == null) {
                return; // no update needed
            }
            // update existing profile
        } else {
            // Any index outside 0..count-1 appends, for example count 2 and index 2 give count 3
            // with a new entry last.
            count++; // add new profile
            recordIds = new int[count];
            newProfile = true;
        }

        dos.writeInt(count);

        int i;
        for (i = 0; i < count; i++) {
            // For an append the last slot has no old entry to copy; it is written after the loop.
            if (i == count - 1 && newProfile) {
                break;
            }
            // A matching index with a name rewrites only the name and keeps its record ID.
            if (i == index) {
                if (name != null) {
                    dis.readUTF();
                    dos.writeUTF(name);
                    recordIds[i] = dis.readInt();
                    dos.writeInt(recordIds[i]);
                    continue;
                }
                // On delete the old entry is read and skipped; the next entry is copied into slot
                // i, and the loop stops one short because count was lowered.
                dis.readUTF();
                dis.readInt();
            }
            dos.writeUTF(dis.readUTF());
            recordIds[i] = dis.readInt();
            dos.writeInt(recordIds[i]);
        }

        if (newProfile) {
            dos.writeUTF(name);
            // The next record ID is taken before addRecord, so it names the empty record added
            // just after it.
            recordIds[i] = store.getNextRecordID();
            dos.writeInt(recordIds[i]);
            store.addRecord(new byte[0], 0, 0);
        }

        byte[] bytes = bos.toByteArray();
        dis.close();
        dos.close();
        // The rebuilt index replaces record 1 only once it is complete.
        store.setRecord(1, bytes, 0, bytes.length);

        // After a delete the selection is clamped to the last profile; with no profiles left it
        // becomes -1.
        if (currentProfile >= recordIds.length) {
            currentProfile = recordIds.length - 1;
        }
    }

    /** Returns the channels list split into array */
    public final String[] getChannels() {
        // An empty list gives null rather than a zero-length array.
        if (TextItem.isEmptyString(channels)) {
            return null;
        }
        return TextItem.split(channels, ",");
    }

    /** Saves the current profile index to RMS */
    public final void saveCurrentProfile() {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);
            dos.writeInt(currentProfile);
            byte[] data = bos.toByteArray();
            dos.close();
            bos.close();

            RecordStore store = RecordStore.openRecordStore("botcfg", true);
            // Record 2 must already exist; loadConfig creates it on a version reset.
            store.setRecord(2, data, 0, data.length);
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Saves basic bot settings to RMS */
    public final void saveSettings() {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);
            dos.writeBoolean(nonBlockingRead);
            dos.writeBoolean(allServerMessages);
            dos.writeUTF(charset);
            dos.writeBoolean(readUtf8);
            dos.writeBoolean(writeUtf8);
            dos.writeBoolean(greetJoiners);
            dos.writeInt(historyLimit);
            dos.writeInt(recentTextLimit);
            dos.writeUTF(commandPrefix);
            dos.writeUTF(owner);
            dos.writeUTF(admins);
            byte[] data = bos.toByteArray();
            dos.close();
            bos.close();

            RecordStore store = RecordStore.openRecordStore("botcfg", true);
            store.setRecord(3, data, 0, data.length);
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
