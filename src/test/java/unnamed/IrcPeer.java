package unnamed;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import static org.junit.Assert.fail;

/**
 * The server's side of an IRC session on a loopback port: reads what the bot writes (in its
 * default charset, Windows-1251) and writes lines in UTF-8, which the bot reads by default.
 */
final class IrcPeer {
    final ServerSocket server;
    private Socket socket;
    private BufferedReader in;
    private OutputStream out;

    IrcPeer() throws IOException {
        // Port 0 picks a free port. The socket listens on loopback only, with a backlog of one.
        server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        // accept fails after 10 s instead of hanging if the bot never connects. Reads get the same
        // limit below.
        server.setSoTimeout(10000);
    }

    int port() {
        return server.getLocalPort();
    }

    void accept() throws IOException {
        socket = server.accept();
        socket.setSoTimeout(10000);
        in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "windows-1251"));
        out = socket.getOutputStream();
    }

    /** The next line the bot sends, or null once it has closed the connection. */
    String lineOrEnd() throws IOException {
        return in.readLine();
    }

    /** The next line the bot sends. */
    String line() throws IOException {
        String line = in.readLine();
        if (line == null) {
            fail("the bot closed the connection");
        }
        return line;
    }

    /** Skips lines until one starts with the prefix, and returns it. */
    String expect(String prefix) throws IOException {
        // If the bot closes the connection first, this fails through line(). Otherwise it fails
        // when the read times out.
        for (String line = line();; line = line()) {
            if (line.startsWith(prefix)) {
                return line;
            }
        }
    }

    void send(String line) throws IOException {
        // Every line ends with CRLF.
        out.write((line + "\r\n").getBytes("UTF-8"));
        out.flush();
    }

    /** Returns once the bot has handled every line sent before. */
    void sync() throws IOException {
        // Relies on the bot handling lines in order and answering each PING with a PONG.
        send("PING :sync");
        expect("PONG :sync");
    }

    void close() throws IOException {
        if (socket != null) {
            socket.close();
        }
        server.close();
    }
}
