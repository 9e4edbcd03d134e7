package unnamed;

import bot.IrcBot;

import java.util.TimerTask;

final class RegistrationEndTask extends TimerTask {
    private final ConnectionManager owner;

    RegistrationEndTask(ConnectionManager owner) {
        this.owner = owner;
    }

    public final void run() {
        ConnectionManager.roundCounter = 0;
        ConnectionManager.currentIndex = 0;
        ConnectionManager.participants = TextItem.split(ConnectionManager.participantsList, " ");
        IrcBot.sendMessage("PRIVMSG " + ConnectionManager.getChannel(owner) + " \u000310Регистрация в игру закончена. Начнем играть.");
        IrcBot.sendMessage("PRIVMSG " + ConnectionManager.getChannel(owner) + " \u000310В игре участвуют:" + (char) 3 + "4 " + ConnectionManager.participantsList);
        IrcBot.sendMessage("PRIVMSG " + ConnectionManager.participants[ConnectionManager.currentIndex] + " \u000310С вас и начнется вся история сказки. Скажите начало. \u00034!сказка <ответ>");
    }
}
