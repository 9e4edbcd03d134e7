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
    /**
     * Clears the busy state before any command is handled.
     */
    public final void commandAction(Command c, Displayable d) {
        ConnectionManager.getScreen(owner).setBusy(false);
        if (c == ConnectionManager.getReturnCommand()) {
            ConnectionManager.returnToPrevious(owner);
        } else if (c == ConnectionManager.getQuitCommand()) {
            // The server gets QUIT before the socket is closed, so the message can be delivered.
            IrcBot.send("QUIT :" + IrcBot.quitMessage + "\r\n");
            Connection.close();
            ConnectionManager.getScreen(owner).show();
            ConnectionManager.getScreen(owner).repaint();
        }
    }
}
