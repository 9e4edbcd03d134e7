package unnamed;

import bot.IrcBot;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

/**
 * Manages raw TCP socket connections to IRC servers.
 */
public final class SocketConnection extends Connection2 {
    private DataInputStream input;
    private DataOutputStream output;
    private StreamConnection connection;
    private String encoding;
    private String pendingOutput;
    private boolean nonBlocking;
    private boolean connected;
    private int bytesReceived;
    private int bytesSent;

    /**
     * Creates a new socket connection manager.
     *
     * @param nonBlocking  true for non-blocking reads
     * @param encoding     character encoding name
     */
    public SocketConnection(boolean nonBlocking, String encoding) {
        this.encoding = encoding;
        this.bytesReceived = 0;
        this.bytesSent = 0;
        this.nonBlocking = nonBlocking;
        this.connected = false;
    }

    /**
     * Opens a TCP socket connection to the given server.
     *
     * @param host            server hostname or IP
     * @param port            server port
     * @param initialMessage  initial message to send
     * @return error description on failure, null on success
     */
    public final String connect(String host, int port, String initialMessage) {
        try {
            // The third argument asks the platform to throw timeout exceptions.
            this.connection = (StreamConnection) Connector.open(
                    "socket://" + host + ":" + port, Connector.READ_WRITE, true);
            this.input = connection.openDataInputStream();
            this.output = connection.openDataOutputStream();
            // Clears any text left from an earlier connection, so it is never sent on this one.
            this.pendingOutput = null;
            this.connected = true;
            // connect still returns null if this send fails. The failure only shows as
            // isConnected() turning false.
            send(initialMessage);
            return null;
        } catch (Exception e) {
            String prefix = IrcBot.lang.lookup("socketmistake") + " ";
            String errorMsg = prefix + IrcBot.lang.lookup("reason") + " " + e.getMessage();
            return errorMsg;
        }
    }

    /**
     * Closes the socket connection and streams.
     */
    public final void disconnect() {
        if (this.connected) {
            try {
                if (this.output != null) {
                    this.output.flush();
                    this.output.close();
                }
                if (this.input != null) {
                    this.input.close();
                }
                this.connection.close();
                this.connected = false;
            } catch (Exception e) {
            }
        }
    }

    /**
     * Writes buffered data to the socket.
     *
     * @return error description on failure, null on success
     */
    public final synchronized String flushPending() {
        // Nothing is written while disconnected, and on a write failure the text stays pending. In
        // both cases connect() later discards it.
        if (this.pendingOutput != null && this.connected) {
            try {
                byte[] data = encode(this.pendingOutput, this.encoding);
                this.output.write(data);
                this.output.flush();
                // Counts encoded bytes, not characters.
                this.bytesSent += data.length;
                this.pendingOutput = null;
            } catch (Exception e) {
                String prefix = IrcBot.lang.lookup("socketerror1");
                String errorMsg = prefix + IrcBot.lang.lookup("reason") + e.getMessage();
                this.connected = false;
                return errorMsg;
            }
        }
        return null;
    }

    /**
     * Reads one line of text from the socket. Returns null if the line is
     * longer than the buffer or reading fails.
     */
    public final String readLine() {
        try {
            DataInputStream stream = this.input;
            // A line may hold at most 511 bytes before its '\n'. If 512 bytes arrive without one,
            // the result is null, the connection stays open, and the rest of that line is read as
            // the next line.
            byte[] lineBuffer = new byte[512];
            int pos = 0;
            while (true) {
                if (pos < lineBuffer.length) {
                    int byteVal;
                    // End of stream goes to the catch, which marks the connection closed.
                    // isConnected() tells this null apart from an overlong line.
                    if ((byteVal = stream.read()) == -1) {
                        throw new EOFException();
                    }
                    lineBuffer[pos] = (byte) byteVal;
                    if (lineBuffer[pos] != '\n') {
                        pos++;
                        continue;
                    }
                }
                byte[] result;
                if (pos == lineBuffer.length) {
                    result = null;
                } else {
                    // Drops the '\r' of a CRLF ending.
                    if (pos > 0 && lineBuffer[pos - 1] == '\r') {
                        pos--;
                    }
                    byte[] trimmed = new byte[pos];
                    System.arraycopy(lineBuffer, 0, trimmed, 0, pos);
                    result = trimmed;
                }
                if (result == null) {
                    return null;
                }
                // Adds 40 per line on top of the bytes kept, so a 100-byte line counts as 140.
                this.bytesReceived += result.length + 40;
                return this.decode(result, this.encoding);
            }
        } catch (Exception e) {
            this.connected = false;
            return null;
        }
    }

    /**
     * Sends a message over the socket.
     */
    public final synchronized String send(String message) {
        // Appends to any text still unsent, so order is kept when an earlier write failed.
        if (this.pendingOutput == null) {
            this.pendingOutput = message;
        } else {
            this.pendingOutput = this.pendingOutput + message;
        }
        return this.flushPending();
    }

    /**
     * Returns true if there is data available to read.
     * In non-blocking mode, checks if the input stream has data available.
     * In blocking mode, returns true while the connection is open.
     */
    public final boolean hasData() {
        if (this.nonBlocking) {
            try {
                if (this.input.available() > 0) {
                    return true;
                }
                return false;
            } catch (Exception e) {
                return false;
            }
        }
        // In blocking mode, true only means the connection is open; readLine() may still wait.
        return this.connected;
    }

    public final boolean isConnected() {
        return this.connected;
    }

    public final int getBytesReceived() {
        return this.bytesReceived;
    }

    public final int getBytesSent() {
        return this.bytesSent;
    }
}
