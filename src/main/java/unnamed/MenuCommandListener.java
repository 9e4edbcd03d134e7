/*
 * Handles cancel and OK. Both resume the paused connection. Cancel returns to the chat. OK sends
 * an IRC QUIT carrying IrcBot.quitMessage, disconnects the session, and refreshes and repaints the
 * connection view.
 */
package unnamed;

import bot.IrcBot;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

final class MenuCommandListener implements CommandListener {
    private final ConnectionManager owner;
    MenuCommandListener(ConnectionManager owner) {
        this.owner = owner;
    }
    public final void commandAction(Command c, Displayable d) {
        owner.connection.setPaused(false);
        if (c == ConnectionManager.cancelCommand) {
            owner.returnToChat();
        } else if (c == ConnectionManager.okCommand) {
            IrcBot.session.send("QUIT :" + IrcBot.quitMessage + "\r\n");
            IrcBot.session.disconnect();
            owner.connection.refresh();
            owner.connection.repaintActive();
        }
    }
}
