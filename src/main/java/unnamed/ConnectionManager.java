package unnamed;

import bot.IrcBot;

import java.util.Calendar;
import java.util.Enumeration;
import java.util.Random;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;

public final class ConnectionManager extends Canvas implements CommandListener {

 
public static int storyTurn = 0;
private static String kickNick;

public static String playerList;

private static int playerCount = 0;      
public static int catchState = 1;
private static int registrations = 0; 
boolean pairsPending = false; 
boolean bottlePending = false;
private boolean kickPending = false;
private boolean jokePending = false;
boolean fishingPending = false; 
boolean diggingPending = false;
boolean huntingPending = false;
public static int chatMode = 0;
private boolean bottleFlag = false;     
private boolean pairsFlag = false;     
private boolean ruletkaFlag = false;  
private boolean jokeFlag = false;    
private boolean fishingFlag = false;     
private boolean diggingFlag = false;   
private boolean huntingFlag = false;     
private boolean trophiesFlag = false;  
private boolean helpFlag = false;     
private boolean storyFlag = false;    
private boolean registerFlag = false;     
private static boolean commandsBuilt = false;
private static String joinLabel;
private int kind;
private int notifyLevel;
Connection connection;
private Vector users;
public static Font font;
TextBox nameBox;
private static Command joinCommand;
private static Command trafficCommand;
private static Command disconnectCommand;
private static Command closeCommand;
public static Command closeCommandPublic;
private static Command closeChannelCommand;
static Command cancelCommand;
static Command okCommand;
private static Command cleanRamCommand;
private StringBuffer modes;
private String channelName;
private String titleBase;
private String titleSuffix;
private boolean showTimestamp;
private ChatView textView;
private boolean fullScreenTitle;
private boolean wrapLines;
private boolean splitLines;
private static Random random = new Random();
private Form form;
private static String userSummary;
private static String starterNick;
private static String callerNick;
private static String diggerNick;
private static String hunterNick;
private static String fisherNick;
private StringBuffer lineBuffer;
public static String[] players;
private static String storyText;
private static String storyPart;
static int partCount = 0;
private static String storyChannel; 
public static int storyState = 0;
private static String bottlePartner;
public static int bottleStep = 0;
private static String pairsPartner;
public static int pairsStep = 0;
// mIRC colour number -> ChatView palette index
private int[] colorTable = new int[] {
	15, 0, 4, 2, 9, 1, 5, 3, 11, 10, 6, 14, 12, 13, 8, 7
};

public ConnectionManager(Connection connection, String channelName,
    int kind, String title, boolean fullScreenTitle,
    boolean showTimestamp, boolean wrapLines, boolean splitLines,
    int fontSize, int maxLines) {

setFullScreenMode(true);
this.connection = connection;
this.channelName = channelName;
this.titleBase = channelName;
this.titleSuffix = "";
this.kind = kind;
this.fullScreenTitle = fullScreenTitle;
this.showTimestamp = showTimestamp;
this.wrapLines = wrapLines;
this.splitLines = splitLines;
this.notifyLevel = 0;

int size = 0;
boolean italic = false;
if (fontSize == 0)
	size = Font.SIZE_SMALL;
if (fontSize == 2)
	size = Font.SIZE_LARGE;
if (fontSize == 3) {
	size = Font.SIZE_SMALL;
	italic = true;
}
	font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, size);
	textView = new ChatView(0, 0, getWidth(), getHeight(),  Font.getFont(Font.FACE_SYSTEM,
	    Font.STYLE_PLAIN, size), maxLines, true, italic);

modes = new StringBuffer();
users = new Vector();

if (fullScreenTitle) {
	int fontHeight = font.getHeight();
	textView.setBounds(fontHeight + 1, getHeight() - fontHeight);
} else {
	textView.setBounds(0, getHeight());
}

if (commandsBuilt == false) {
	joinLabel = IrcBot.lang.lookup("Join");
	okCommand = new Command(IrcBot.lang.lookup(""), Command.OK, 10);
	cancelCommand = new Command(IrcBot.lang.lookup("Cancel"), Command.CANCEL, 20);
	joinCommand = new Command(IrcBot.lang.lookup("Join"), Command.SCREEN, 20);
	trafficCommand = new Command(IrcBot.lang.lookup("Traffic"), Command.SCREEN, 50);
	disconnectCommand = new Command(IrcBot.lang.lookup("Disconnect"), Command.SCREEN, 70);
	closeChannelCommand = new Command(IrcBot.lang.lookup("Close"), Command.SCREEN, 65);
	cleanRamCommand = new Command(IrcBot.lang.lookup("cleanram"), Command.SCREEN, 53);
	closeCommand = new Command(IrcBot.lang.lookup("Close"), Command.CANCEL, 10);	
	closeCommandPublic = new Command(IrcBot.lang.lookup("Close"), Command.CANCEL, 90);
	commandsBuilt = true;
}
addCommand(joinCommand);
addCommand(trafficCommand);
addCommand(cleanRamCommand);

if (kind == 2 || kind == 1) {
	addCommand(closeChannelCommand);
}
addCommand(disconnectCommand);
this.setCommandListener(this);
}

public final String getChannelName() {
	return channelName;
}

public final int getKind() {
	return kind;
}

public final int getNotifyLevel() {
	return notifyLevel;
}

public final void resetNotifyLevel(int level) {
	notifyLevel = 0;
}

private void updateUserCount() {
	titleSuffix = new StringBuffer().append(" [").append(users.size()).append("]").toString();
}

void returnToChat() {
	connection.showScreen(this);
	repaint();
	System.gc();
}

public final void showCloseCommand() {
	addCommand(closeCommand);
	removeCommand(joinCommand);
	removeCommand(trafficCommand);
	removeCommand(cleanRamCommand);

	if (kind == 2 || kind == 1) {
		removeCommand(closeChannelCommand);
	}
	removeCommand(disconnectCommand);
}

public final void showThis() {
	connection.showScreen(this);
}

public final void takeStoryPart(String sender, String message) {
	String nick = TextItem.beforeComma(sender);
	String[] tokens;
	tokens = TextItem.split("!сказка", " ");
	for (int i = 0; i < tokens.length; i++) {
		if (!tokens[i].equals("") && message.toLowerCase().indexOf(tokens[i].toLowerCase()) >= 0) {
			String[] parts;
			parts = TextItem.split(players[storyTurn], " ");
			for (int j = 0; j < parts.length; j++) {
				if (!parts[j].equals("") && nick.toLowerCase().indexOf(parts[j].toLowerCase()) >= 0) {
					partCount++;
					storyPart = GraphicsUtil.replaceAll(message, "!сказка", "");
					if (partCount == 1) {
						storyText = storyPart;
					} else {
						storyText = new StringBuffer().append(storyText).append(" ").append(storyPart).toString();
					}
					IrcBot.sendLine(new StringBuffer().append("PRIVMSG ").append(nick).append("").toString());
					nextStoryTurn();
					return;
				}
			}
			break;
		}
	}
}

public final void removePlayer(String nick) {
	// The list stays null while nobody has registered for the story.
	if (playerList == null) return;
	String[] tokens;
	tokens = TextItem.split(nick, " ");
	if (chatMode == 0) {
		for (int i = 0; i < tokens.length; i++) {
			if (!tokens[i].equals("") && players[storyTurn].toLowerCase().indexOf(tokens[i].toLowerCase()) >= 0) {
				playerList = GraphicsUtil.replaceAll(playerList, nick, "");
				IrcBot.sendLine(new StringBuffer().append("PRIVMSG ").append(storyChannel).append("").append(nick).append("").toString());
				playerCount--;
				nextStoryTurn();
				return;
			}
		}
	}
	for (int i = 0; i < tokens.length; i++) {
		if (!tokens[i].equals("") && playerList.toLowerCase().indexOf(tokens[i].toLowerCase()) >= 0) {
			playerList = GraphicsUtil.replaceAll(playerList, nick, "");
			IrcBot.sendLine(new StringBuffer().append("PRIVMSG ").append(storyChannel).append("").append(nick).append("").toString());
			playerCount--;
			return;
		}
	}
}


public static void renamePlayer(String oldNick, String newNick) {
	if (playerList == null) return;
	String[] words = TextItem.split(oldNick, " ");
	for (int i = 0; i < words.length; i++) {
		if (!words[i].equals("") && playerList.toLowerCase().indexOf(words[i].toLowerCase()) >= 0) {
			playerList = GraphicsUtil.replaceAll(playerList, oldNick, newNick);
			return;
		}
	}
}

// Moves to the next participant; after seven parts the whole story is posted and the state is reset.
private static void nextStoryTurn() {
	if (storyTurn < playerCount) {
		storyTurn++;
	}
	if (storyTurn == playerCount) {
		storyTurn = 0;
	}
	if (partCount == 7) {
		IrcBot.sendLine(new StringBuffer().append("PRIVMSG ").append(storyChannel).append("").append(storyText).toString());
		storyState = 0;
		players = null;
		storyText = null;
		storyChannel = null;
		partCount = 0;
		playerList = null;
		registrations = 0;
		playerCount = 0;
		return;
	} else {
		IrcBot.sendLine(new StringBuffer().append("PRIVMSG ").append(players[storyTurn]).append("").append(storyPart).append("").toString());
		return;
	}
}

public final void handleMessage(String sender, String message) {

bottleFlag = false;
pairsFlag = false;
ruletkaFlag = false;
jokeFlag = false;
fishingFlag = false;
diggingFlag = false;
huntingFlag = false;
trophiesFlag = false;
helpFlag = false;
storyFlag = false;
registerFlag = false;
String nick = TextItem.beforeComma(sender);
String[] cmdStrings;
cmdStrings = TextItem.split("", " ");
for (int i = 0; i < cmdStrings.length; i++) {
	if (!cmdStrings[i].equals("")) {
		if (message.toLowerCase().indexOf(cmdStrings[i].toLowerCase()) >= 0) {
			bottleFlag = true;
			break;
		}
	}
}
cmdStrings = TextItem.split("", " ");
for (int i = 0; i < cmdStrings.length; i++) {
	if (!cmdStrings[i].equals("")) {
		if (message.toLowerCase().indexOf(cmdStrings[i].toLowerCase()) >= 0) {
			pairsFlag = true;
			break;
		}
	}
}
cmdStrings = TextItem.split("!рулетка", " ");
for (int i = 0; i < cmdStrings.length; i++) {
	if (!cmdStrings[i].equals("")) {
		if (message.toLowerCase().indexOf(cmdStrings[i].toLowerCase()) >= 0) {
			ruletkaFlag = true;
			break;
		}
	}
}
cmdStrings = TextItem.split("", " ");
for (int i = 0; i < cmdStrings.length; i++) {
	if (!cmdStrings[i].equals("")) {
		if (message.toLowerCase().indexOf(cmdStrings[i].toLowerCase()) >= 0) {
			jokeFlag = true;
			break;
		}
	}
}
cmdStrings = TextItem.split("!рыбалка", " ");
for (int i = 0; i < cmdStrings.length; i++) {
	if (!cmdStrings[i].equals("")) {
		if (message.toLowerCase().indexOf(cmdStrings[i].toLowerCase()) >= 0) {
			fishingFlag = true;
			break;
		}
	}
}
cmdStrings = TextItem.split("!копать", " ");
for (int i = 0; i < cmdStrings.length; i++) {
	if (!cmdStrings[i].equals("")) {
		if (message.toLowerCase().indexOf(cmdStrings[i].toLowerCase()) >= 0) {
			diggingFlag = true;
			break;
		}
	}
}
cmdStrings = TextItem.split("", " ");
for (int i = 0; i < cmdStrings.length; i++) {
	if (!cmdStrings[i].equals("")) {
		if (message.toLowerCase().indexOf(cmdStrings[i].toLowerCase()) >= 0) {
			huntingFlag = true;
			break;
		}
	}
}
cmdStrings = TextItem.split("!трофеи", " ");
for (int i = 0; i < cmdStrings.length; i++) {
	if (!cmdStrings[i].equals("")) {
		if (message.toLowerCase().indexOf(cmdStrings[i].toLowerCase()) >= 0) {
			trophiesFlag = true;
			break;
		}
	}
}
cmdStrings = TextItem.split("!help", " ");
for (int i = 0; i < cmdStrings.length; i++) {
	if (!cmdStrings[i].equals("")) {
		if (message.toLowerCase().indexOf(cmdStrings[i].toLowerCase()) >= 0) {
			helpFlag = true;
			break;
		}
	}
}
cmdStrings = TextItem.split("!сказка", " ");
for (int i = 0; i < cmdStrings.length; i++) {
	if (!cmdStrings[i].equals("")) {
		if (message.toLowerCase().indexOf(cmdStrings[i].toLowerCase()) >= 0) {
			storyFlag = true;
			break;
		}
	}
}
cmdStrings = TextItem.split("", " ");
for (int i = 0; i < cmdStrings.length; i++) {
	if (!cmdStrings[i].equals("")) {
		if (message.toLowerCase().indexOf(cmdStrings[i].toLowerCase()) >= 0) {
			registerFlag = true;
			break;
		}
	}
}
if (bottleFlag == true) {
	if (bottlePending == false) {
		bottlePending = true; 
		starterNick = nick;
		users.removeAllElements();
		IrcBot.sendLine(new StringBuffer().append("NAMES ").append(channelName).toString());
	} else {
		IrcBot.sendLine(new StringBuffer().append("NOTICE ").append(nick).append("").toString()); 
	}
}
if (pairsFlag == true) {
	if (pairsPending == false) {
		pairsPending = true;
		starterNick = nick;
		users.removeAllElements();
		IrcBot.sendLine(new StringBuffer().append("NAMES ").append(channelName).toString());
	} else {
		IrcBot.sendLine(new StringBuffer().append("NOTICE ").append(nick).append("").toString());
	}
}
if (ruletkaFlag & kickPending == false) {
	kickPending = true;
	kickNick = nick;
	ConnectionManager target = connection.getChannelWindow(channelName); 
	int num = ConnectionManager.randomInt(0, 1);
	if (num == 1) {
		IrcBot.sendLine(new StringBuffer().append("PRIVMSG ").append(target.channelName).append("").append(kickNick).append("").toString());
	} else {
		IrcBot.sendLine(new StringBuffer().append("PRIVMSG ").append(target.channelName).append("").append(kickNick).append("").toString());
		IrcBot.sendLine(new StringBuffer().append("KICK ").append(target.channelName).append(" ").append(kickNick).append(" :Пуля дура вылетит не остановиш ! :)").toString());
	}
	target.kickPending = false;
}
if (jokeFlag & jokePending == false) {
	jokePending = true;
	ConnectionManager target = connection.getChannelWindow(channelName);
	String joke = IrcBot.jokeDataFile.lookup(ConnectionManager.randomText(97));
	IrcBot.sendLine(new StringBuffer().append("PRIVMSG ").append(target.channelName).append("").append(joke).toString());
	target.jokePending = false;
}
if (fishingFlag == true) {
	if (fishingPending == false) {
		fishingPending = true;
		fisherNick = nick;
		ConnectionManager target = connection.getChannelWindow(channelName); 
		int result = ConnectionManager.randomInt(0, 2);
		String action = IrcBot.fish1DataFile.lookup(ConnectionManager.randomText(23));
		IrcBot.sendLine(new StringBuffer().append("PRIVMSG ").append(target.channelName).append("").append(action).append(". Вы чувствуете поклевку и начинаете быстро тащить что-то из воды").toString());
		if (result != 1) {
			catchState = 1;
			Timer timer = new Timer();
			timer.schedule(new RefreshTask(target), 2000);
		} else {
			catchState = 2;
			Timer timer = new Timer();
			timer.schedule(new RefreshTask(target), 2000);
		}
	} else {
		IrcBot.sendLine(new StringBuffer().append("NOTICE ").append(nick).append("").toString());
	}
}
if (diggingFlag == true) {
	if (diggingPending == false) {
		diggingPending = true;
		diggerNick = nick;
		ConnectionManager target = connection.getChannelWindow(channelName); 
		int result = ConnectionManager.randomInt(0, 2);
		String action = IrcBot.kop1DataFile.lookup(ConnectionManager.randomText(24));
		IrcBot.sendLine(new StringBuffer().append("PRIVMSG ").append(target.channelName).append("").append(action).append(" и усиленно роете лопатами, экскаватором... Вам кажется что ваш совочек ударился обо что-то твердое. Може это клад?!").toString());
		if (result != 1) {
			catchState = 1;
			Timer timer = new Timer();
			timer.schedule(new ReconnectTask(target), 2000);
		} else {
			catchState = 2;
			Timer timer = new Timer();
			timer.schedule(new ReconnectTask(target), 2000);
		}
	} else {
		IrcBot.sendLine(new StringBuffer().append("NOTICE ").append(nick).append("").toString());
	}
}
if (huntingFlag == true) {
	if (huntingPending == false) {
		huntingPending = true;
		hunterNick = nick;
		ConnectionManager target = connection.getChannelWindow(channelName);
		target.startHunting();
	} else {
		IrcBot.sendLine(new StringBuffer().append("NOTICE ").append(nick).append("").toString());
	}
}
if (trophiesFlag == true) {
	callerNick = nick;
	ConnectionManager target = connection.getChannelWindow(channelName);
	target.sendTrophies();
}
if (helpFlag == true) { 
	callerNick = nick;
	connection.getChannelWindow(channelName);
	IrcBot.sendLine(new StringBuffer().append("NOTICE ").append(callerNick).append("").append(IrcBot.lang.lookup("helr")).toString());
}
if (storyFlag & storyState == 0) {
	storyState = 1;
	storyChannel = channelName;
	IrcBot.sendLine(new StringBuffer().append("PRIVMSG ").append(channelName).append("").toString());
	chatMode = 1;
	Timer timer = new Timer();
	timer.schedule(new RegistrationEndTask(this), 120000);
}
if (registerFlag & chatMode == 1) { 
	if (registrations != 0) {
		// A nick that already registered is ignored
		String[] tokens = TextItem.split(nick, " ");
		for (int i = 0; i < tokens.length; i++) {
			if (!tokens[i].equals("")) {
				if (playerList.toLowerCase().indexOf(tokens[i].toLowerCase()) >= 0) {
					return;
				}
			}
		}
	}
	callerNick = nick;
	registrations++;
	addPlayer();
}
}

private static void addPlayer() {
	if (registrations == 1) {
		playerList = callerNick;
	} else {
		playerList = new StringBuffer().append(playerList).append(" ").append(callerNick).toString();
	}
	playerCount++;
	IrcBot.sendLine(new StringBuffer().append("PRIVMSG ").append(callerNick).append("").append(callerNick).append("").toString());
}

public final void showPlain(String text) {
	appendLines(new String[] { text }, new char[] { '÷' });
	if (notifyLevel < 2) {
		notifyLevel = 2;
	}
}

public final void showWarning(String text) {
	appendLines(new String[] { "*** ", text }, new char[] { 'ò', 'ò' });
	if (notifyLevel < 1) {
		notifyLevel = 1;
	}
}

private void appendLines(String[] text, char[] groups) {
	boolean atBottom = textView.isAtBottom();
	if (showTimestamp) {
		Calendar cal = Calendar.getInstance();
		String dateStr =  new StringBuffer().append("[").append(cal.get(Calendar.HOUR_OF_DAY)).append(":").append(cal.get(Calendar.MINUTE) < 10 ? "0" : "").append(cal.get(Calendar.MINUTE)).append("]").toString();
		text[0] = new StringBuffer().append(dateStr).append(" ").append(text[0]).toString();
	}
	String[] lines;
	if (wrapLines) {
		if (splitLines) {
			lines = new String[0];
			for (int i = 0; i < text.length; i++) {
				String[] parsedLines = parseFormatted(groups[i], text[i]);
				String[] dest = lines;
				lines = new String[dest.length + parsedLines.length];
				System.arraycopy(dest, 0, lines, 0, dest.length);
				System.arraycopy(parsedLines, 0, lines, dest.length, parsedLines.length);
			}
		} else {
			lines = new String[text.length];
			for (int i = 0; i < text.length; i++) {
				lines[i] = new StringBuffer().append(groups[i]).append(text[i]).toString();
			}
		}
	} else {
		lines = new String[1];
		lineBuffer = new StringBuffer();
		for (int i = 0; i < text.length; i++) {
			lineBuffer.append(text[i]);
		}
		lines[0] = new StringBuffer().append('ð').append(lineBuffer.toString()).toString();
	}
	textView.appendWrapped(lines);
	if (atBottom) {
		textView.scrollTo(-1);
	} 
	connection.repaintActive();
}

// Keeps the list ordered by mode letter first, then by nick.
public final void addUser(char letter, String nick, String host) {
	int size = users.size();
	String uper = nick.toUpperCase();
	int i;
	for (i = 0; i < size; i++) {
		String user = TextItem.beforeComma((String) users.elementAt(i));
		if (user.charAt(0) <= letter
				&& (uper.compareTo(user.substring(1).toUpperCase()) < 1 || user.charAt(0) < letter)) {
			users.insertElementAt(new StringBuffer().append(letter).append(nick).append(",").append(host).toString(), i);
			break;
		}
	}
	if (i == size) {
		users.addElement(new StringBuffer().append(letter).append(nick).append(",").append(host).toString());
	}
	updateUserCount();
}

public final boolean hasUser(String nick) {
	if (indexOfUser(nick) >= 0) {
		return true;
	} else {
		return false;
	}
}

public final void renameUser(String oldNick, String newNick) {
	int index;
	if ((index = indexOfUser(oldNick)) < 0) {
		return;
	}
	String oldUser = (String) users.elementAt(index);
	String newHost;
	if ((newHost = TextItem.afterComma(oldUser)).equals("")) {
		newHost = TextItem.afterComma(newNick);
	}
	boolean self = connection.nick.equals(TextItem.beforeComma(oldUser.substring(1)));	
	char letter = oldUser.charAt(0);
	removeUser(oldNick);
	addUser(letter, TextItem.beforeComma(newNick), newHost);
	if (self) {
		connection.nick = TextItem.beforeComma(newNick);
	}
}

public final void setUserMode(char mode, String nick, boolean on) {
	int index;
	if ((index = this.indexOfUser(nick)) < 0) {
		return;
	}
	String oldUser = (String) this.users.elementAt(index);
	String oldHost = TextItem.afterComma(oldUser);	
	char letter = oldUser.charAt(0);	
	this.removeUser(nick);
	if (on) {
		this.addUser((char) (letter | mode), nick, oldHost);
	} else {
		this.addUser((char) (letter & ~mode), nick, oldHost);
	}
}

public final void setMode(char mode, boolean on) {
	int index = this.modes.toString().indexOf(new StringBuffer().append("").append(mode).toString()); 
	if (on && index < 0) {
		int j;
		for (j = 0; j < this.modes.length() && this.modes.charAt(j) <= mode; ++j) {
		}
		this.modes.insert(j, mode);
	} else if (!on && index >= 0) {
		this.modes.deleteCharAt(index);
	}
}

public final void setModes(String string) {
	this.modes = new StringBuffer(string);
	this.repaint();
}

public final void removeUser(String nick) {
	int index = indexOfUser(nick);
	if (index >= 0) {
		users.removeElementAt(index);
		updateUserCount();
	}
}

public final void sendUserList() {
	connection.getStatusWindow().showWarning(new StringBuffer().append(IrcBot.lang.lookup("usersonchan")).append(" ").append(users.size()).toString());
	String user = null, line = "";
	Enumeration e = users.elements();
	while (e.hasMoreElements()) {
		user = (String) e.nextElement();
		line = new StringBuffer().append(line).append(user.substring(1)).append(' ').toString();
		if (e.hasMoreElements()) { }
	}
	if (e.hasMoreElements()) {
		line = new StringBuffer().append(line).append("...").toString();
	}
	if (users.size() < 500) {
		userSummary = GraphicsUtil.replaceAll(GraphicsUtil.replaceAll(line, ",", ""), "~", "");
	}
	connection.getStatusWindow().showWarning(new StringBuffer().append(IrcBot.lang.lookup("usersatjoin")).append(" ").append(line).toString());
	if (bottleFlag == true) {
		ConnectionManager target = connection.getChannelWindow(channelName);
		String[] userNames = ConnectionManager.parseIrcLine(userSummary);
		String[] usersOnChannel = TextItem.split(userNames[1], " ");
		int randomUser = ConnectionManager.randomInt(0, target.users.size() - 1);
		String reply = usersOnChannel[randomUser];
		bottlePartner = reply;
		IrcBot.sendLine(new StringBuffer().append("PRIVMSG ").append(target.channelName).append("").append(starterNick).append("").toString());
		bottleStep = 2;
		Timer timer = new Timer();
		timer.schedule(new ModeTickTask(target), 1900);
	}
	if (pairsFlag == true) {
		ConnectionManager target = connection.getChannelWindow(channelName);
		String[] userNames = ConnectionManager.parseIrcLine(userSummary);
		String[] usersOnChannel = TextItem.split(userNames[1], " ");
		int randomUser = ConnectionManager.randomInt(0, target.users.size() - 1);
		String reply = usersOnChannel[randomUser];
		pairsPartner = reply;
		IrcBot.sendLine(new StringBuffer().append("PRIVMSG ").append(target.channelName).append("").append(starterNick).append("").toString());
		pairsStep = 2;
		Timer timer = new Timer();
		timer.schedule(new StatusTickTask(target), 1900);
	}
}

public final void sendBottleIntro() {
	IrcBot.sendLine(new StringBuffer().append("PRIVMSG ").append(channelName).append("").toString());
	bottleStep = 3;
	Timer timer = new Timer();
	timer.schedule(new ModeTickTask(this), 1900);
}

public final void sendBottlePartner() {
	IrcBot.sendLine(new StringBuffer().append("PRIVMSG ").append(channelName).append("").append(bottlePartner).toString());
	bottleStep = 4;
	Timer timer = new Timer();
	timer.schedule(new ModeTickTask(this), 1900);
}

public final void sendBottleAction() {
	IrcBot.sendLine(new StringBuffer().append("PRIVMSG ").append(channelName).append("").append(starterNick).append("").append(IrcBot.kruchuDataFile.lookup(ConnectionManager.randomText(59))).append("").append(bottlePartner).toString());
	bottleStep = 5;
	Timer timer = new Timer();
	timer.schedule(new ModeTickTask(this), 30000);
}

public final void sendPairsIntro() {
	IrcBot.sendLine(new StringBuffer().append("PRIVMSG ").append(channelName).append("").toString());
	pairsStep = 3;
	Timer timer = new Timer();
	timer.schedule(new StatusTickTask(this), 1900);
}

public final void sendPairsPartner() {
	IrcBot.sendLine(new StringBuffer().append("PRIVMSG ").append(channelName).append("").append(pairsPartner).toString());
	pairsStep = 4;
	Timer timer = new Timer();
	timer.schedule(new StatusTickTask(this), 1900);
}

public final void sendPairsAction() {
	IrcBot.sendLine(new StringBuffer().append("PRIVMSG ").append(channelName).append("").append(starterNick).append("").append(IrcBot.sexDataFile.lookup(ConnectionManager.randomText(28))).append("").append(pairsPartner).toString());
	pairsStep = 5;
	Timer timer = new Timer();
	timer.schedule(new StatusTickTask(this), 30000);
}

// Month 1..12 as the holidays file names it; its keys are read byte by byte, so they stay ASCII.
public static String monthLabel(int month) {
	String[] names = { "january", "february", "march", "april", "may", "june", "july", "august", "september", "october", "november", "december" };
	return names[month - 1];
}

public static String intToString(int num) {
String numStr = "";
StringBuffer buffer = new StringBuffer();
buffer.append(num);
numStr = buffer.toString();
return numStr;
}

private static String randomText(int range) {
	String number = "";
	int num = ConnectionManager.randomInt(0, range);
	StringBuffer buffer = new StringBuffer();
	buffer.append(num);
	number = buffer.toString();
	return number;
}

public final void finishFishing() {
	int weight = ConnectionManager.randomInt(1, 999);
	String catchName = IrcBot.fishDataFile.lookup(ConnectionManager.randomText(38));
	String weightText = ConnectionManager.intToString(weight);
	IrcBot.sendLine(new StringBuffer().append("PRIVMSG ").append(channelName).append("").append(fisherNick).append("").append(catchName).append("").append(weightText).append("").toString());
	if (weight >= Connection.fishingWeight) {
		IrcBot.sendLine(new StringBuffer().append("PRIVMSG ").append(channelName).append("").toString());
		returnToChat();
		connection.clearRecords();
		connection.addRecord(new StringBuffer().append(fisherNick).append("").toString());
			connection.addRecord(new StringBuffer().append(weight).append("").toString());
		connection.addRecord(new StringBuffer().append(catchName).append("").toString());
		connection.addRecord(new StringBuffer().append(Connection.diggingNick).append("").toString());
		connection.addRecord(new StringBuffer().append(Connection.diggingWeight).append("").toString());
		connection.addRecord(new StringBuffer().append(Connection.diggingCatch).append("").toString());
			connection.addRecord(new StringBuffer().append(Connection.huntingNick).append("").toString());
		connection.addRecord(new StringBuffer().append(Connection.huntingWeight).append("").toString());
			connection.addRecord(new StringBuffer().append(Connection.huntingCatch).append("").toString());
		connection.saveRecords();
		connection.parseRecords();
	} else {
		IrcBot.sendLine(new StringBuffer().append("PRIVMSG ").append(channelName).append("").append(fisherNick).append("").toString());
	}

}

public final void sendFishingMiss() {
	IrcBot.sendLine(new StringBuffer().append("PRIVMSG ").append(channelName).append("").append(fisherNick).append("").toString());
}

public final void finishDigging() {
	int weight = ConnectionManager.randomInt(1, 999);
	String catchName = IrcBot.kopDataFile.lookup(ConnectionManager.randomText(24));
	String weightText = ConnectionManager.intToString(weight);
	IrcBot.sendLine(new StringBuffer().append("PRIVMSG ").append(channelName).append("").append(diggerNick).append("").append(catchName).append("").append(weightText).append("").toString());
	if (weight >= Connection.diggingWeight) {
		IrcBot.sendLine(new StringBuffer().append("PRIVMSG ").append(channelName).append("").toString());
		returnToChat();
		connection.clearRecords();
		connection.addRecord(new StringBuffer().append(Connection.fishingNick).append("").toString());
			connection.addRecord(new StringBuffer().append(Connection.fishingWeight).append("").toString());
			connection.addRecord(new StringBuffer().append(Connection.fishingCatch).append("").toString());
		connection.addRecord(new StringBuffer().append(diggerNick).append("").toString());
		connection.addRecord(new StringBuffer().append(weight).append("").toString());
		connection.addRecord(new StringBuffer().append(catchName).append("").toString());
		connection.addRecord(new StringBuffer().append(Connection.huntingNick).append("").toString());
		connection.addRecord(new StringBuffer().append(Connection.huntingWeight).append("").toString());
			connection.addRecord(new StringBuffer().append(Connection.huntingCatch).append("").toString());
		connection.saveRecords();
		connection.parseRecords();
	} else {
		IrcBot.sendLine(new StringBuffer().append("PRIVMSG ").append(channelName).append("").append(diggerNick).append("").toString());
	}

}

public final void sendDiggingMiss() {
	IrcBot.sendLine(new StringBuffer().append("PRIVMSG ").append(channelName).append("").append(diggerNick).append("").toString());
}

private void startHunting() {
	int result = ConnectionManager.randomInt(0, 2);
	String action = IrcBot.oxota1DataFile.lookup(ConnectionManager.randomText(14));
	IrcBot.sendLine(new StringBuffer().append("PRIVMSG ").append(channelName).append("").append(action).append(" и поджидаете... Вы что-то слышите и стреляете в том направлении...").toString());
	if (result != 1) {
		catchState = 1;
		Timer timer = new Timer();
		timer.schedule(new PollTask(this), 2000);
	} else {
		catchState = 2;
		Timer timer = new Timer();
		timer.schedule(new PollTask(this), 2000);
	}
}

public final void finishHunting() {
	int weight = ConnectionManager.randomInt(1, 999);
	String catchName = IrcBot.oxotaDataFile.lookup(ConnectionManager.randomText(23));
	String weightText = ConnectionManager.intToString(weight);
	IrcBot.sendLine(new StringBuffer().append("PRIVMSG ").append(channelName).append("").append(hunterNick).append("").append(catchName).append("").append(weightText).append("").toString());
	if (weight >= Connection.huntingWeight) {
		IrcBot.sendLine(new StringBuffer().append("PRIVMSG ").append(channelName).append("").toString());
		returnToChat();
		connection.clearRecords();
		connection.addRecord(new StringBuffer().append(Connection.fishingNick).append("").toString());
			connection.addRecord(new StringBuffer().append(Connection.fishingWeight).append("").toString());
		connection.addRecord(new StringBuffer().append(Connection.fishingCatch).append("").toString());
		connection.addRecord(new StringBuffer().append(Connection.diggingNick).append("").toString());
		connection.addRecord(new StringBuffer().append(Connection.diggingWeight).append("").toString());
		connection.addRecord(new StringBuffer().append(Connection.diggingCatch).append("").toString());
		connection.addRecord(new StringBuffer().append(hunterNick).append("").toString());
		connection.addRecord(new StringBuffer().append(weight).append("").toString());
		connection.addRecord(new StringBuffer().append(catchName).append("").toString());
		connection.saveRecords();
		connection.parseRecords();
	} else {
		IrcBot.sendLine(new StringBuffer().append("PRIVMSG ").append(channelName).append("").append(hunterNick).append("").toString());
	}

}

public final void sendHuntingMiss() {
	IrcBot.sendLine(new StringBuffer().append("PRIVMSG ").append(channelName).append("").append(hunterNick).append("").toString());
}

private void sendTrophies() {
	if (Connection.fishingWeight != 0) {
		IrcBot.sendLine(new StringBuffer().append("PRIVMSG ").append(channelName).append("").append(Connection.fishingNick).append("").append(Connection.fishingCatch).append("").append(Connection.fishingWeight).append("").toString());
	}	if (Connection.diggingWeight != 0) {
		IrcBot.sendLine(new StringBuffer().append("PRIVMSG ").append(channelName).append("").append(Connection.diggingNick).append("").append(Connection.diggingCatch).append("").append(Connection.diggingWeight).append("").toString());
	}
	if (Connection.huntingWeight != 0) {
		IrcBot.sendLine(new StringBuffer().append("PRIVMSG ").append(channelName).append("").append(Connection.huntingNick).append("").append(Connection.huntingCatch).append("").append(Connection.huntingWeight).append("").toString());
	}
}

private static int randomInt(int min, int max)
{
	int rand = random.nextInt() % (max - min + 1);

	if (rand < 0)
		rand = -rand;

	return min + rand;
}

// Splits a raw IRC line into prefix, command/params and trailing text.
private static String[] parseIrcLine(String lineBuffer)
{
	String[] ircLine = new String[3];
	int first=0, last;
	if (lineBuffer.charAt(0) == ':') {
		ircLine[0] = lineBuffer.substring(1, lineBuffer.indexOf(' '));
		first = lineBuffer.indexOf(" ") + 1;
	} else {
		
		ircLine[0] = null;
	}
	last = lineBuffer.indexOf(":", first);
	if (last != -1) {
		ircLine[1] = lineBuffer.substring(first, last);
		ircLine[2] = lineBuffer.substring(last + 1);
	} else {
		last = lineBuffer.lastIndexOf(' ');
		if (last != -1) {
			ircLine[1] = lineBuffer.substring(first, last);
			ircLine[2] = lineBuffer.substring(last + 1);
		} else {
			ircLine[1] = lineBuffer.substring(first);
			ircLine[2] = null;
		}
	}
	return ircLine;
}

private int indexOfUser(String nick)
{
	int size = users.size();
	nick = TextItem.beforeComma(nick);
	for (int i = 0; i < size; ++i) {
		String user = TextItem.beforeComma((String) users.elementAt(i));
		if (user.substring(1).equals(nick)) {
			return i;
		}
	}
	return -1;
}

public final void paint(Graphics graphics)
{
	Calendar cal = Calendar.getInstance();
	graphics.setColor(0xffffff);
	graphics.fillRect(0, 0, getWidth(), getHeight());
	if (fullScreenTitle == true) {
		graphics.setColor(0x000000);
		graphics.fillRect(0, 0, getWidth(), getHeight());
		graphics.fillRect(0, getHeight() - font.getHeight() + 1, font.stringWidth(new StringBuffer().append("[").append(cal.get(Calendar.HOUR_OF_DAY)).append(":").append((cal.get(Calendar.MINUTE) < 10) ? "0" : "").append(cal.get(Calendar.MINUTE)).append("]").toString()) + 2, font.getHeight() + 1);
		int[] winStates = connection.getWindowTypes();
		int i;
		for (i = 0; i < winStates.length; ++i) {
			switch (winStates[i]) {
			case 0:
				graphics.setColor(0xafeeee);
				break;
			case 1:
				graphics.setColor(0x66cdaa);
				break;
			case 2:
				graphics.setColor(0xaa00aa);
				break;
			case 4:
				graphics.setColor(0x000000);
				break;
			}
			if (kind != 0) {
				graphics.fillRect((i * 10) + 3, getHeight() - font.getHeight() - font.getHeight(), 5, 5);
			}
		}
		graphics.setFont(font);
		graphics.setColor(0xffffff);
		String title = titleBase;
		String suffix = titleSuffix;
		if (modes.length() > 0 && font.stringWidth(new StringBuffer().append(titleBase).append("(+").append(modes.toString()).append(")").append(titleSuffix).toString()) < getWidth() - 5 - (i * 5)) {
			suffix = new StringBuffer().append("(+").append(modes.toString()).append(")").append(titleSuffix).toString();
		} else if (font.stringWidth(new StringBuffer().append(titleBase).append(titleSuffix).toString()) >= getWidth() - 5 - (i * 5)) {
			// Shorten the title to "start..end" so it fits beside the indicators
			int availableSize = getWidth() - 5 - (i * 5) - font.stringWidth(titleSuffix);
			int dotsWidth = font.stringWidth(new StringBuffer().append("..").append(titleBase.substring(titleBase.length() - 2)).toString());
			int freeSize = availableSize - dotsWidth;
			int j;
			for (j = titleBase.length() - 3; j >= 0; --j) {
				if (font.substringWidth(titleBase, 0, j) <= freeSize) {
					break;
				}
			}
			title = new StringBuffer().append(titleBase.substring(0, j)).append("..").append(titleBase.substring(titleBase.length() - 2)).toString();
		}
		if (kind == 1) {
			graphics.drawString(suffix, getWidth() / 2, getHeight() / 2, Graphics.TOP | Graphics.RIGHT);
			graphics.drawString(title, getWidth() / 2 - font.stringWidth(suffix), getHeight() / 2, Graphics.TOP | Graphics.RIGHT);
		} else {
			graphics.drawString(suffix, getWidth() - 2, 0, Graphics.TOP | Graphics.RIGHT);
			graphics.drawString(title, getWidth() - 2 - font.stringWidth(suffix), 0, Graphics.TOP | Graphics.RIGHT);
		}
		graphics.setColor(0x00c000);
		graphics.drawString("[", font.stringWidth("[") + 1, getHeight() - font.getHeight(), Graphics.TOP | Graphics.RIGHT);
		graphics.setColor(0xf4f5f3);
		Calendar cal1 = Calendar.getInstance();
		graphics.drawString(new StringBuffer().append(cal1.get(Calendar.HOUR_OF_DAY)).append(":").append((cal1.get(Calendar.MINUTE) < 10) ? "0" : "").append(cal1.get(Calendar.MINUTE)).toString(), font.stringWidth(new StringBuffer().append("[").append(cal.get(Calendar.HOUR_OF_DAY)).append(":").append((cal.get(Calendar.MINUTE) < 10) ? "0" : "").append(cal.get(Calendar.MINUTE)).toString()) + 1, getHeight() - font.getHeight(), Graphics.TOP | Graphics.RIGHT);
		graphics.setColor(0x00c000);
		graphics.drawString("]", font.stringWidth(new StringBuffer().append("[").append(cal.get(Calendar.HOUR_OF_DAY)).append(":").append((cal.get(Calendar.MINUTE) < 10) ? "0" : "").append(cal.get(Calendar.MINUTE)).append("]").toString()), getHeight() - font.getHeight(), Graphics.TOP | Graphics.RIGHT);
	}
	if (kind == 0) {
		textView.paint(graphics);
	}
}

protected final void keyPressed(int keyCode)
{
	if (keyCode == Canvas.KEY_NUM2 || getGameAction(keyCode) == Canvas.UP) {
		if (textView.scrollBy(-1)) {
			repaint();
		}
	} else if (keyCode == Canvas.KEY_NUM8 || getGameAction(keyCode) == Canvas.DOWN) {
		if (textView.scrollBy(1)) {
			repaint();
		}
	} else if (keyCode == Canvas.KEY_NUM4 || getGameAction(keyCode) == Canvas.LEFT) {
		connection.previousWindow();
	} else if (keyCode == Canvas.KEY_NUM6 || getGameAction(keyCode) == Canvas.RIGHT) {
		connection.nextWindow();
	} else if (keyCode == Canvas.KEY_NUM1) {
		if (textView.scrollTo(0)) {
			repaint();
		}
	} else if (keyCode == Canvas.KEY_NUM7) {
		if (textView.scrollTo(-1)) {
			repaint();
		}
	} else if (keyCode == Canvas.KEY_NUM3) {
		if (textView.scrollTo(-2)) {
			repaint();
		}
	} else if (keyCode == Canvas.KEY_NUM9) {
		if (textView.scrollTo(-3)) {
			repaint();
		}
	}
}

protected final void keyRepeated(int keyCode)
{
	keyPressed(keyCode);
}

public final void commandAction(Command command, Displayable displayable)
{
	if (command == joinCommand) {
		String prefill = "";
		nameBox = new TextBox(joinLabel, prefill, 100, 0);
		nameBox.addCommand(okCommand);
		nameBox.addCommand(cancelCommand);
		nameBox.setCommandListener(new JoinDialogListener(this));
		connection.setPaused(true);
		connection.showScreen(nameBox);
		System.gc();
		return;
	} else {
		if (command == disconnectCommand) {
			form = new Form(IrcBot.lang.lookup("Disconnect"));
			form.append(IrcBot.lang.lookup("rusuredisconnect"));
			form.addCommand(okCommand);
			form.addCommand(cancelCommand);
			form.setCommandListener(new MenuCommandListener(this));
			connection.setPaused(true);
			connection.showScreen(form);
			return;
		}
	}
	if (command == closeCommand) {
		connection.clearAll();
		return;
	} else {
		if (command == trafficCommand) {
			String trafficResult = new StringBuffer().append(IrcBot.lang.lookup("bytesin")).append(IrcBot.session.getBytesReceived()).append("\n").toString(); 
			trafficResult = new StringBuffer().append(trafficResult).append(IrcBot.lang.lookup("bytesout")).append(IrcBot.session.getBytesSent()).append("\n").toString(); 
			trafficResult = new StringBuffer().append(trafficResult).append(IrcBot.lang.lookup("bytestotal")).append((IrcBot.session.getBytesSent() + IrcBot.session.getBytesReceived())).toString(); 	  
			commandAction(closeCommandPublic, null);
			Form form = new Form(IrcBot.lang.lookup("ByteCounter")); 
			form.append(trafficResult);
			form.addCommand(cancelCommand);
			form.setCommandListener(this);
			connection.showScreen(form);	
			return;
		} 
	}
	if (command == cancelCommand || command == closeCommandPublic) {
		returnToChat();
		return;
	} else {
		if (command == closeChannelCommand) {
			if (kind == 1) {
				IrcBot.sendLine(new StringBuffer().append("PART ").append(channelName).toString());
			}
			showThis();
			return;
		}
	}
	if (command == cleanRamCommand) {
		Runtime rt = Runtime.getRuntime();		
		long memBeforeReduce = rt.freeMemory();
		Connection.clearCache();
		long memAfterReduce = rt.freeMemory();		
		long freed = memAfterReduce - memBeforeReduce;
		Display d = this.connection.getDisplay(); 		
		connection.showScreen(new MessageCanvas(d, this, null, null, closeCommandPublic, IrcBot.lang.lookup("cleanram"), new StringBuffer().append(IrcBot.lang.lookup("memwas")).append(" ").append(memBeforeReduce).append(" ").append(IrcBot.lang.lookup("bytes")).append("\n").append(IrcBot.lang.lookup("memis")).append(" ").append(memAfterReduce).append(" ").append(IrcBot.lang.lookup("bytes")).append("\n").append("\n").append(IrcBot.lang.lookup("memfree")).append(" ").append(freed).append(" ").append(IrcBot.lang.lookup("bytes")).append("\n  =)").toString(), 8, 7));		
		return;		
	}
}

// Splits text at mIRC control codes (bold, color, reverse, underline) into pieces,
// each prefixed with a char holding the attribute bits in effect for it.
private String[] parseFormatted(int color, String text)
{
	int newColor = color;
	Vector pieces = new Vector();
	Vector codes = new Vector();
	for (int i = 0; i < text.length(); ++i) {
		char c = text.charAt(i);
		if (c != '\u0002' && c != '\u0003' && c != '\u0016' && c != '\u001f') {
			continue;
		}
		if (!text.substring(0, i).equals("")) {
			pieces.addElement(text.substring(0, i));
			codes.addElement(new Character((char) newColor));
		}
		text = text.substring(i + 1);
		i = -1;
		switch (c) {
		case '\u0002':
			newColor ^= 0x100;
			continue;
		case '\u001f':
			newColor ^= 0x400;
			continue;
		case '\u0003':
			String[] nums = new String[] { null, null };
			for (int j = 0; j < text.length(); ++j) {
				char cc = text.charAt(j);
				if (cc == ',' || Character.isDigit(cc)) {
					if (cc == ',' && nums[0] != null) {
						if (j != 0) {
							nums[1] = text.substring(0, j);
							text = text.substring(j);
						}
						break;
					}
					if (cc == ',') {
						if (j == 0) {
							break;
						}
						nums[0] = text.substring(0, j);
						if (j != text.length() - 1 && Character.isDigit(text.charAt(j + 1))) {
							text = text.substring(j + 1);
							j = 0;
						} else {
							text = text.substring(j);
							break;
						}
					}
				} else {
					if (j != 0) {
						if (nums[0] == null) {
							nums[0] = text.substring(0, j);
						} else {
							nums[1] = text.substring(0, j);
						}
						text = text.substring(j);
					}
					break;
				}
			}
			if (nums[0] == null) {
				newColor &= ~0xff;
				newColor |= color & 0xff;
				continue;
			}
			if (nums[0] != null) {
				newColor &= ~0xf;
				newColor |= colorTable[Integer.parseInt(nums[0]) & 0xf];
			}
			if (nums[1] != null) {
				newColor &= ~0xf0;
				newColor |= colorTable[Integer.parseInt(nums[1]) & 0xf] << 4;
			}
			break;
		case '\u0016':
			int x = newColor;
			newColor &= ~0xff;
			newColor |= (x & 0xf) << 4;
			newColor |= (x & 0xf0) >> 4;
			break;
		}
	}
	if (!text.equals("")) {
		pieces.addElement(text);
		codes.addElement(new Character((char) newColor));
	}
	String[] lines = new String[pieces.size()];
	for (int i = 0; i < lines.length; ++i) {
		lines[i] = new StringBuffer().append(((Character) codes.elementAt(i)).charValue()).append((String) pieces.elementAt(i)).toString();
	}
	return lines;
}

}
