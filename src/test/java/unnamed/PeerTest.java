package unnamed;

import org.junit.After;
import org.junit.Before;

/** A fresh phone and a loopback peer for each test. */
public abstract class PeerTest {
    IrcPeer peer;

    @Before
    public void startPhone() throws Exception {
        Phone.start();
        peer = new IrcPeer();
    }

    @After
    public void stopPeer() throws Exception {
        // Frees the port and ends the bot's connection after each test.
        peer.close();
    }
}
