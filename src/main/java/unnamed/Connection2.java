package unnamed;

import java.io.UnsupportedEncodingException;

/**
 * The session with the IRC server as the MIDlet and the reader thread see it. Subclasses own the
 * transport; this base keeps the two UTF-8 options and turns text into bytes and back.
 */
public abstract class Connection2 {
    private boolean readUtf8;
    private boolean writeUtf8;

    public abstract boolean isConnected();

    public abstract String send(String message);

    public abstract int getBytesReceived();

    public abstract int getBytesSent();

    public abstract String connect(String host, int port, String initialMessage);

    public abstract String flushPending();

    public abstract boolean hasData();

    public abstract String readLine();

    public abstract void disconnect();

    /**
     * Keeps the advanced options: whether lines read are UTF-8 and whether lines are written in
     * UTF-8. The socket itself is opened later by the reader thread.
     */
    public final void setUtf8(boolean readUtf8, boolean writeUtf8) {
        this.readUtf8 = readUtf8;
        this.writeUtf8 = writeUtf8;
    }

    /**
     * When writeUtf8 is set, the encoding argument is ignored. Otherwise it must name a charset
     * the platform knows, or getBytes throws UnsupportedEncodingException.
     */
    protected final byte[] encode(String text, String encoding) throws UnsupportedEncodingException {
        return text.getBytes(writeUtf8 ? "UTF-8" : encoding);
    }

    /**
     * The read charset is chosen apart from the write charset, so a session can read UTF-8 while
     * it writes in the given encoding.
     */
    protected final String decode(byte[] line, String encoding) throws UnsupportedEncodingException {
        return new String(line, readUtf8 ? "UTF-8" : encoding);
    }
}
