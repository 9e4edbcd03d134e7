/*
 * Handles OK and Cancel from the join dialog. Either command first unpauses the connection, then
 * reads and clears the name box. Only OK sends JOIN and MODE for the channel, and both commands
 * return to the chat.
 */
package unnamed;

import bot.IrcBot;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

final class JoinDialogListener implements CommandListener {
    private final ConnectionManager owner;

    JoinDialogListener(ConnectionManager owner) {
        this.owner = owner;
    }

    public final void commandAction(Command command, Displayable displayable) {
        owner.connection.setPaused(false);
        // A null box means the dialog was already handled, so the command does nothing beyond
        // unpausing.
        if (owner.nameBox == null) {
            return;
        }
        String inputText = owner.nameBox.getString();
        owner.nameBox = null;

        if (command == ConnectionManager.cancelCommand) {
            owner.returnToChat();
            return;
        }

        if (command == ConnectionManager.okCommand) {
            String channelName = inputText;
            // Input that does not start with #, & or ! gets a '#' prefix; otherwise it is sent as
            // typed.
            if (!TextItem.isChannelName(inputText)) {
                channelName = "#" + inputText;
            }
            // For input "chat" this sends "JOIN #chat" and then "MODE #chat".
            IrcBot.sendLine("JOIN " + channelName);
            IrcBot.sendLine("MODE " + channelName);
            owner.returnToChat();
        }
    }
}
