package unnamed;

import bot.IrcBot;

import java.util.TimerTask;

final class RegistrationEndTask extends TimerTask {
    private final ConnectionManager owner;

    RegistrationEndTask(ConnectionManager owner) {
        this.owner = owner;
    }

    public final void run() {
        ConnectionManager.partCount = 0;
        ConnectionManager.storyTurn = 0;
        ConnectionManager.players = TextItem.split(ConnectionManager.playerList, " ");
        IrcBot.sendLine("PRIVMSG " + owner.getChannelName() + " \u000310Регистрация в игру закончена. Начнем играть.");
        IrcBot.sendLine("PRIVMSG " + owner.getChannelName() + " \u000310В игре участвуют:" + (char) 3 + "4 " + ConnectionManager.playerList);
        IrcBot.sendLine("PRIVMSG " + ConnectionManager.players[ConnectionManager.storyTurn] + " \u000310С вас и начнется вся история сказки. Скажите начало. \u00034!сказка <ответ>");
    }
}
