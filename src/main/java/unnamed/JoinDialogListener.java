package unnamed;

import bot.IrcBot;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * Handles the join dialog's commands: Back closes it, Join sends JOIN and MODE for the typed name.
 */
final class JoinDialogListener implements CommandListener {
    private final ConnectionManager owner;

    private JoinDialogListener(ConnectionManager owner, byte dummy) {
        this.owner = owner;
    }

    JoinDialogListener(ConnectionManager owner) {
        this(owner, (byte) 0);
    }

    public final void commandAction(Command command, Displayable displayable) {
        // Unpause first, so window switching in Connection works again whichever command closed
        // the dialog.
        ConnectionManager.getConnection(owner).setPaused(false);
        if (ConnectionManager.getInputField(owner) == null) {
            return;
        }
        ConnectionManager.getInputField(owner).getTitle();
        String inputText = ConnectionManager.getInputField(owner).getString();
        // Clearing the field makes any later command on this dialog stop at the null check above.
        ConnectionManager.setInputField(owner, null);

        if (command == ConnectionManager.getBackCommand()) {
            ConnectionManager.closeDialog(owner);
            return;
        }

        if (command == ConnectionManager.getJoinCommand()) {
            String channelName = inputText;
            // Input for which TextItem.isCommentLine is false gets a '#' prefix; otherwise it is
            // sent as typed.
            if (!TextItem.isCommentLine(inputText)) {
                channelName = "#" + inputText;
            }
            IrcBot.sendLine("JOIN " + channelName);
            IrcBot.sendLine("MODE " + channelName);
            ConnectionManager.closeDialog(owner);
        }
    }
}
