package unnamed;

import bot.IrcBot;

import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;

public final class IrcConnectionThread
        extends Thread {
    private Connection2 session;
    private Connection connection;
    private String host;
    private int port;
    private String password;
    private String secondNick;
    private boolean nickTaken;
    private String ident;
    private String realName;
    private String nickservPassword;
    private String[] channels;
    private boolean nonBlockingRead;
    private boolean showRawLines;
    private int flushSeconds;
    public boolean flushNeeded;
    private Hashtable whoisBuffers;
    private boolean greetJoiners = BotConfig.greetJoiners;

    public IrcConnectionThread(BotConfig config, Connection2 session, Connection connection) {
        this.session = session;
        this.connection = connection;
        secondNick = config.secondNick;
        host = config.server;
        password = config.password;
        ident = config.ident;
        realName = config.realName;
        nickservPassword = config.nickServPassword;
        port = config.port;
        nonBlockingRead = config.nonBlockingRead;
        flushSeconds = config.flushSeconds;
        showRawLines = config.allServerMessages;
        channels = config.getChannels();
        whoisBuffers = new Hashtable();
        flushNeeded = false;
        nickTaken = false;
    }

    public final void run() {
        String login = "";
        connection.getStatusWindow().showWarning(new StringBuffer().append(IrcBot.lang.lookup("connectwith")).append(" ").append(host).append(":").append(port).toString());
        String nick = connection.nick.equals("") ? "bot_usr" : connection.nick;
        String user = ident.equals("") ? nick : ident;
        String name = realName.equals("") ? "bot user" : realName;
        if (!TextItem.isEmptyString(password)) {
            login = new StringBuffer().append(login).append("PASS ").append(password).append("\r\n").toString();
        }
        String withNick = new StringBuffer().append(login).append("NICK ").append(nick).append("\r\n").toString();
        String withUser = new StringBuffer().append(withNick).append("USER ").append(user).append(" 8 * :").append(name).append("\r\n").toString();
        String error = null;
        if ((error = session.connect(host, port, withUser)) == null) {
            readLoop();
        } else {
            connection.getStatusWindow().showWarning(error);
        }
        connection.refresh();
    }

    private void readLoop() {
        String pending = null;
        int ticks = 0;
        while (session.isConnected()) {
            try {
                Thread.sleep(500L);
            }
            catch (InterruptedException interruptedException) {
            }
            if (++ticks >= flushSeconds << 1 && flushSeconds != 0) {
                flushNeeded = true;
            }
            if (flushNeeded || nonBlockingRead) {
                pending = session.flushPending();
                flushNeeded = false;
                ticks = 0;
            }
            if (pending == null) {
                while (session.hasData()) {
                    String trimmed;
                    String line;
                    if ((line = session.readLine()) == null) continue;
                    int start = 0;
                    int end = line.length() - 1;
                    // strip leading and trailing spaces
                    while (start < line.length() && line.charAt(start) == ' ') {
                        ++start;
                    }
                    while (end > start && line.charAt(end) == ' ') {
                        --end;
                    }
                    if ((trimmed = line.substring(start, end + 1)).equals("")) continue;
                    handleLine(trimmed);
                }
            }
            if (pending == null) continue;
            connection.getStatusWindow().showWarning(pending);
            pending = null;
        }
        connection.getStatusWindow().showWarning(IrcBot.lang.lookup("disconnectsrv"));
    }

    private void handleLine(String line) {
        String userHost = "";
        try {
            String[] parts;
            int numeric;
            if (line.indexOf("ERROR ") == 0) {
                connection.getStatusWindow().showWarning(line);
                session.disconnect();
                return;
            }
            if ((parts = IrcConnectionThread.splitIrcMessage(line))[1] == null) {
                return;
            }
            String[] params = TextItem.split(parts[1], " ");
            if (params[0].equals("PING")) {
                IrcBot.sendLine(new StringBuffer().append("PONG").append(line.substring(4)).toString());
                return;
            }
            if (parts[0] == null) {
                return;
            }
            String sender = parts[0];
            if (parts[0].indexOf('!') >= 0) {
                sender = parts[0].substring(0, parts[0].indexOf('!'));
                userHost = parts[0].substring(parts[0].indexOf('!') + 1);
            }
            String firstWord = "";
            if (parts[2] == null) {
                firstWord = "";
            } else if (parts[2].indexOf(" ") != -1) {
                firstWord = parts[2].substring(0, parts[2].indexOf(" "));
            } else {
                firstWord = parts[2];
            }
            try {
                numeric = Integer.parseInt(params[0]);
            }
            catch (NumberFormatException numberFormatException) {
                numeric = 0;
            }
            if (numeric == 0) {
                if (params[0].equals("MODE")) {
                    int argIndex;
                    // modes that always take an argument, and modes that take one only when set
                    String argModes = "beIqd,k";
                    String setArgModes = "lfJ";
                    if (TextItem.isChannelName(params[1])) {
                        String[] modeArgs = new String[3];
                        argIndex = 0;
                        boolean adding = true;
                        String modes;
                        if (params.length >= 3) {
                            modeArgs[2] = params.length == 5 ? parts[2] : null;
                            modeArgs[1] = params.length == 5 ? params[4] : null;
                            modeArgs[1] = params.length == 4 ? parts[2] : modeArgs[1];
                            modeArgs[0] = params.length >= 4 ? params[3] : parts[2];
                            modes = params[2];
                        } else {
                            modes = parts[2];
                        }
                        for (int k = 0; k < modes.length(); ++k) {
                            char modeChar = modes.charAt(k);
                            switch (modeChar) {
                                case '+': {
                                    adding = true;
                                    break;
                                }
                                case '-': {
                                    adding = false;
                                    break;
                                }
                                case 'o': {
                                    if (modeArgs[argIndex] != null) {
                                        connection.getChannelWindow(params[1]).setUserMode('\u0004', modeArgs[argIndex], adding);
                                        ++argIndex;
                                        break;
                                    }
                                    break;
                                }
                                case 'h': {
                                    if (modeArgs[argIndex] != null) {
                                        connection.getChannelWindow(params[1]).setUserMode('\u0003', modeArgs[argIndex], adding);
                                        ++argIndex;
                                        break;
                                    }
                                    break;
                                }
                                case 'v': {
                                    if (modeArgs[argIndex] != null) {
                                        connection.getChannelWindow(params[1]).setUserMode('\u0002', modeArgs[argIndex], adding);
                                        ++argIndex;
                                        break;
                                    }
                                    break;
                                }
                                case '&': {
                                    if (modeArgs[argIndex] != null) {
                                        connection.getChannelWindow(params[1]).setUserMode('\u0001', modeArgs[argIndex], adding);
                                        ++argIndex;
                                        break;
                                    }
                                    break;
                                }
                                default: {
                                    connection.getChannelWindow(params[1]).setMode(modeChar, adding);
                                    if (argModes.indexOf(new StringBuffer().append("").append(modeChar).toString()) >= 0) {
                                        ++argIndex;
                                        break;
                                    }
                                    if (setArgModes.indexOf(new StringBuffer().append("").append(modeChar).toString()) < 0 || !adding) break;
                                    ++argIndex;
                                }
                            }
                            if (argIndex <= 2) continue;
                            break;
                        }
                        String text = new StringBuffer().append("* ").append(sender).append(" ").append(IrcBot.lang.lookup("changemode")).append(modes).append("' ").toString();
                        for (int k = 0; k < 3 && modeArgs[k] != null; ++k) {
                            text = new StringBuffer().append(text).append(" ").append(modeArgs[k]).toString();
                        }
                        connection.getChannelWindow(params[1]).showPlain(text);
                    }
                    return;
                }
                if (params[0].equals("PRIVMSG")) {
                    char target = params[1].charAt(0);
                    if (parts[2].indexOf('\u0001') != -1) {
                        String ctcpBody;
                        String ctcpArgs;
                        int end = -1;
                        int start;
                        // each CTCP request is enclosed in \u0001 characters
                        while ((start = parts[2].indexOf('\u0001', end + 1)) != -1 && (end = parts[2].indexOf('\u0001', start + 1)) != -1) {
                            String command;
                            ctcpBody = parts[2].substring(start + 1, end);
                            if (ctcpBody.indexOf(' ') != -1) {
                                command = ctcpBody.substring(0, ctcpBody.indexOf(' ')).toUpperCase();
                                ctcpArgs = ctcpBody.substring(ctcpBody.indexOf(' '));
                            } else {
                                command = ctcpBody.toUpperCase();
                                ctcpArgs = "";
                            }
                            if (command.equals("ACTION")) {
                                if (target == '#' || target == '&' || target == '!') {
                                    connection.getChannelWindow(params[1]).showPlain(new StringBuffer().append("* ").append(sender).append(" ").append(ctcpArgs).toString());
                                    continue;
                                }
                                connection.getQueryWindow(sender).showPlain(new StringBuffer().append("* ").append(sender).append(" ").append(ctcpArgs).toString());
                                continue;
                            }
                            if (command.equals("PING")) {
                                IrcBot.sendLine(new StringBuffer().append("NOTICE ").append(sender).append(" :").append('\u0001').append("PING").append(ctcpArgs).append('\u0001').toString());
                                continue;
                            }
                            if (command.equals("VERSION")) {
                                IrcBot.sendLine(new StringBuffer().append("NOTICE ").append(sender).append(" :").append('\u0001').append("+").append(IrcBot.getBotName()).append(" ").append(IrcBot.getAuthorTag()).append(" ").append(IrcBot.getSiteAddress()).append('\u0001').toString());
                                continue;
                            }
                            connection.getStatusWindow().showWarning(new StringBuffer().append(IrcBot.lang.lookup("unknownctcp")).append(" '").append(command).append("' ").append(IrcBot.lang.lookup("ctcpfrom")).append(" ").append(sender).append(":").append(ctcpArgs).toString());
                        }
                        return;
                    }
                    if (target == '#' || target == '&' || target == '!') {
                        connection.getChannelWindow(params[1]).handleMessage(sender, parts[2]);
                    } else {
                        connection.getQueryWindow(sender).takeStoryPart(sender, parts[2]);
                    }
                    return;
                }
                if (params[0].equals("NOTICE")) {
                    connection.getStatusWindow().showPlain(new StringBuffer().append("-").append(sender).append("- ").append(parts[2]).toString());
                    return;
                }
                if (params[0].equals("NICK")) {
                    String message;
                    if (sender.equals(connection.nick)) {
                        message = new StringBuffer().append(IrcBot.lang.lookup("urnicknow")).append(" ").append(firstWord).toString();
                        connection.nick = firstWord;
                    } else {
                        message = new StringBuffer().append(sender).append(" ").append(IrcBot.lang.lookup("wasrenamed")).append(" ").append(firstWord).toString();
                    }
                    Enumeration enumeration = (connection.getChannels()).elements();
                    while (enumeration.hasMoreElements()) {
                        ConnectionManager window = (ConnectionManager)enumeration.nextElement();
                        if (!window.hasUser(sender)) continue;
                        window.showWarning(message);
                        window.renameUser(sender, firstWord);
                    }
                    if (ConnectionManager.chatMode != 1) {
                        return;
                    }
                    connection.getQueryWindow(sender);
                    ConnectionManager.renamePlayer(sender, firstWord);
                    return;
                }
                if (params[0].equals("QUIT")) {
                    Enumeration enumeration = (connection.getChannels()).elements();
                    while (enumeration.hasMoreElements()) {
                        ConnectionManager window = (ConnectionManager)enumeration.nextElement();
                        if (window.hasUser(sender)) {
                            window.showWarning(new StringBuffer().append(sender).append(" ").append(IrcBot.lang.lookup("leftnetwork")).append(" (").append(parts[2]).append(")").toString());
                            window.removeUser(sender);
                        }
                        if (ConnectionManager.chatMode != 1) continue;
                        connection.getQueryWindow(sender).removePlayer(sender);
                    }
                    return;
                }
                if (params[0].equals("INVITE")) {
                    connection.getStatusWindow().showPlain(new StringBuffer().append(IrcBot.lang.lookup("spaminvite")).append(" ").append(parts[2]).toString());
                    return;
                }
                if (params[0].equals("JOIN")) {
                    if (greetJoiners) {
                        int month = 0;
                        Calendar now = Calendar.getInstance();
                        if (now.get(Calendar.MONTH) >= 0 && now.get(Calendar.MONTH) <= 11) {
                            month = now.get(Calendar.MONTH) + 1;
                        }
                        if (now.get(Calendar.MONTH) == 12) {
                            month = 1;
                        }
                        IrcBot.sendLine(new StringBuffer().append("NOTICE ").append(sender).append(" :\u0421\u0435\u0433\u043e\u0434\u043d\u044f ").append(now.get(Calendar.DAY_OF_MONTH)).append(".").append(month).append(".").append(now.get(Calendar.YEAR)).append(" \u0003").append(IrcBot.holidaysDataFile.lookup(new StringBuffer().append(now.get(Calendar.DAY_OF_MONTH)).append("+").append(ConnectionManager.monthLabel(month)).toString())).toString());
                    }
                    connection.getChannelWindow(firstWord).showWarning(new StringBuffer().append(sender).append(" (").append(userHost).append(")").append(" ").append(IrcBot.lang.lookup("hascomeon")).append(" ").append(firstWord).toString());
                    if (sender.equals(connection.nick)) {
                        return;
                    }
                    connection.getChannelWindow(firstWord).addUser('\u0000', sender, userHost);
                    return;
                }
                if (params[0].equals("PART")) {
                    ConnectionManager window;
                    if (!sender.equals(connection.nick)) {
                        window = null;
                        if (params.length == 1) {
                            window = connection.getStatusWindow();
                            window.showWarning(new StringBuffer().append(sender).append(" ").append(IrcBot.lang.lookup("left")).append(" ").append(parts[2]).toString());
                        } else {
                            window = connection.getChannelWindow(params[1]);
                            window.showWarning(new StringBuffer().append(sender).append(" ").append(IrcBot.lang.lookup("left")).append(" ").append(params[1]).append(" (").append(parts[2]).append(")").toString());
                        }
                        window.removeUser(sender);
                    } else if (params.length == 1) {
                        connection.removeWindow(connection.getChannelWindow(parts[2]));
                    } else {
                        connection.removeWindow(connection.getChannelWindow(params[1]));
                    }
                    if (ConnectionManager.chatMode != 1) {
                        return;
                    }
                    connection.getQueryWindow(sender).removePlayer(sender);
                    return;
                }
                if (params[0].equals("KICK")) {
                    if (params[2].equals(connection.nick)) {
                        connection.getStatusWindow().showWarning(new StringBuffer().append(IrcBot.lang.lookup("kickyou")).append(" ").append(params[1]).append(" ").append(IrcBot.lang.lookup("by")).append(" ").append(sender).append("(").append(parts[2]).append(")").toString());
                        connection.removeWindow(connection.getChannelWindow(params[1]));
                    } else {
                        connection.getChannelWindow(params[1]).showWarning(new StringBuffer().append(params[2]).append(" ").append(IrcBot.lang.lookup("gotkicked")).append(" ").append(sender).append("(").append(parts[2]).append(")").toString());
                        connection.getChannelWindow(params[1]).removeUser(params[2]);
                    }
                    return;
                }
                if (params[0].equals("TOPIC")) {
                    connection.getChannelWindow(params[1]).showWarning(new StringBuffer().append(sender).append(" ").append(IrcBot.lang.lookup("changetopic")).append(" '").append(parts[2]).append("'").toString());
                    return;
                }
                if (showRawLines) {
                    connection.getStatusWindow().showPlain(new StringBuffer().append("-").append(line).toString());
                }
                return;
            }
            switch (numeric) {
                case 1: {
                    connection.getStatusWindow().showWarning(IrcBot.lang.lookup("haveconnect"));
                    if (channels != null) {
                        for (int k = 0; k < channels.length; ++k) {
                            IrcBot.sendLine(new StringBuffer().append("JOIN ").append(channels[k].trim()).toString());
                            IrcBot.sendLine(new StringBuffer().append("NICKSERV IDENTIFY ").append(nickservPassword).toString());
                            IrcBot.sendLine(new StringBuffer().append("NS IDENTIFY ").append(nickservPassword).toString());
                            IrcBot.sendLine(new StringBuffer().append("PRIVMSG NICKSERV IDENTIFY ").append(nickservPassword).toString());
                            IrcBot.sendLine(new StringBuffer().append("MODE ").append(channels[k].trim()).toString());
                        }
                    }
                    flushNeeded = true;
                    break;
                }
                case 353: {
                    ConnectionManager channelWindow = connection.getChannelWindow(params[3]);
                    String[] names = TextItem.split(parts[2].trim(), " ");
                    for (int k = 0; k < names.length; ++k) {
                        String name;
                        int prefixMode = 0;
                        if (names[k].charAt(0) == '@') {
                            prefixMode = 4;
                        }
                        if (names[k].charAt(0) == '%') {
                            prefixMode = 3;
                        }
                        if (names[k].charAt(0) == '+') {
                            prefixMode = 2;
                        }
                        if (names[k].charAt(0) == '&') {
                            prefixMode = 1;
                        }
                        if (prefixMode != 0) {
                            name = names[k].substring(1);
                        } else {
                            name = names[k];
                        }
                        channelWindow.addUser((char) prefixMode, name, "");
                    }
                    return;
                }
                case 366: {
                    connection.getChannelWindow(params[2]).sendUserList();
                    return;
                }
                case 342: 
                case 391: 
                case 394: {
                    return;
                }
                case 392: 
                case 393: 
                case 395: {
                    return;
                }
                case 371: 
                case 374: {
                    connection.getStatusWindow().showWarning(parts[2]);
                    return;
                }
                case 471: 
                case 473: 
                case 474: 
                case 475: {
                    connection.getStatusWindow().showWarning(new StringBuffer().append(parts[2]).append(" ").append(IrcBot.lang.lookup("wecome")).append(" ").append(params[2]).toString());
                    return;
                }
                case 431: 
                case 432: 
                case 433: {
                    if (nickTaken || secondNick.trim().equals("")) break;
                    connection.getStatusWindow().showWarning(new StringBuffer().append(IrcBot.lang.lookup("nickinuse")).append(" '").append(secondNick).append("'").toString());
                    IrcBot.sendLine(new StringBuffer().append("NICK ").append(secondNick).toString());
                    connection.nick = secondNick;
                    nickTaken = true;
                    return;
                }
                case 318: 
                case 369: {
                    ConnectionManager activeWindow = connection.getActiveWindow();
                    MessageCanvas messageCanvas = new MessageCanvas(null,
                            activeWindow, null, null, ConnectionManager.closeCommandPublic,
                            "WHOIS", (String)whoisBuffers.get(params[2].toUpperCase()), 8,
                            0);
                    connection.showScreen(messageCanvas);
                    whoisBuffers.remove(params[2].toUpperCase());
                    return;
                }
                case 317: {
                    return;
                }
                case 311: 
                case 314: {
                    String info = "";
                    info = new StringBuffer().append(info).append(IrcBot.lang.lookup("Nick")).append(" ").append(params[2]).append("\n").toString();
                    info = new StringBuffer().append(info).append(IrcBot.lang.lookup("Name")).append(" ").append(parts[2]).append("\n").toString();
                    info = new StringBuffer().append(info).append(IrcBot.lang.lookup("Host")).append(" ").append(params[3]).append("@").append(params[4]).append("\n").toString();
                    appendToBuffer(params[2].toUpperCase(), info);
                    return;
                }
                case 312: {
                    appendToBuffer(params[2].toUpperCase(), new StringBuffer().append(IrcBot.lang.lookup("whoissrv")).append(" ").append(parts[2]).append("\n").toString());
                    return;
                }
                case 319: {
                    appendToBuffer(params[2].toUpperCase(), new StringBuffer().append(IrcBot.lang.lookup("whoischanels")).append(" ").append(parts[2]).append("\n").toString());
                    return;
                }
                case 306: 
                case 305: {
                    connection.getStatusWindow().showPlain(new StringBuffer().append("* ").append(parts[2]).toString());
                    return;
                }
                case 301: {
                    connection.getStatusWindow().showPlain(new StringBuffer().append("* ").append(params[2]).append(" is away: ").append(parts[2]).toString());
                    return;
                }
                case 367: 
                case 368: {
                    return;
                }
                case 324: {
                    String channelModes = "";
                    channelModes = params.length > 3 ? params[3] : parts[2];
                    if (channelModes.charAt(0) == '+') {
                        connection.getChannelWindow(params[2]).setModes(channelModes.substring(1));
                        return;
                    }
                    return;
                }
                case 341: {
                    if (params.length == 3) {
                        connection.getStatusWindow().showPlain(new StringBuffer().append(IrcBot.lang.lookup("inviting")).append(" ").append(params[2]).append(" ").append(IrcBot.lang.lookup("to")).append(" ").append(parts[2]).toString());
                        return;
                    }
                    return;
                }
                case 375: 
                case 376: 
                case 372: {
                    return;
                }
                case 322: 
                case 323: {
                    return;
                }
                case 321: {
                    return;
                }
                case 315: {
                    return;
                }
                case 333: {
                    return;
                }
                case 332: {
                    connection.getChannelWindow(params[2]).showWarning(new StringBuffer().append(IrcBot.lang.lookup("topic")).append(" '").append(parts[2]).append("'").toString());
                    return;
                }
                case 331: {
                    connection.getChannelWindow(params[2]).showWarning(IrcBot.lang.lookup("withouttopic"));
                    return;
                }
                case 381: 
                case 382: 
                case 351: 
                case 352: {
                    return;
                }
                default: {
                    if (showRawLines) {
                        connection.getStatusWindow().showPlain(new StringBuffer().append("-").append(line).toString());
                    }
                    return;
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return;
    }

    private void appendToBuffer(String key, String text) {
        String existing;
        if ((existing = (String)whoisBuffers.get(key)) != null) {
            text = new StringBuffer().append(existing).append(text).toString();
        }
        whoisBuffers.put(key, text);
    }

    // Splits a raw line into prefix, command with parameters, and trailing text, which follows the
    // first " :" (a middle parameter may hold a colon).
    private static String[] splitIrcMessage(String line) {
        String[] result = new String[3];
        int start = 0;
        if (line.charAt(0) == ':') {
            start = line.indexOf(" ") + 1;
            result[0] = line.substring(1, line.indexOf(' '));
        } else {
            result[0] = null;
        }
        int separator = 0;
        if ((separator = line.indexOf(" :", start)) != -1) {
            result[1] = line.substring(start, separator);
            result[2] = line.substring(separator + 2);
        } else {
            if ((separator = line.lastIndexOf(32)) != -1) {
                result[1] = line.substring(start, separator);
                result[2] = line.substring(separator + 1);
            } else {
                result[1] = line.substring(start);
                result[2] = null;
            }
        }
        return result;
    }
}
