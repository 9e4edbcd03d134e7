package unnamed;

import bot.IrcBot;

import java.util.TimerTask;

final class RegistrationEndTask extends TimerTask {
    private final ConnectionManager owner;

    RegistrationEndTask(ConnectionManager owner) {
        this.owner = owner;
    }

    public final void run() {
        ConnectionManager.hintCount = 0;
        ConnectionManager.messageIndex = 0;
        ConnectionManager.hintWords = TextItem.split(ConnectionManager.keywordList, " ");
        IrcBot.sendLine("PRIVMSG " + owner.getChannelName() + " \u000310Регистрация в игру закончена. Начнем играть.");
        IrcBot.sendLine("PRIVMSG " + owner.getChannelName() + " \u000310В игре участвуют:" + (char) 3 + "4 " + ConnectionManager.keywordList);
        IrcBot.sendLine("PRIVMSG " + ConnectionManager.hintWords[ConnectionManager.messageIndex] + " \u000310С вас и начнется вся история сказки. Скажите начало. \u00034!сказка <ответ>");
    }
}
