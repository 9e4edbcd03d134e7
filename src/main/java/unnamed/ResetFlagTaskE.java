package unnamed;

import java.util.TimerTask;

/**
 * Timer callback that clears the owner's sinkSent flag.
 */
final class ResetFlagTaskE extends TimerTask {
    private final ConnectionManager owner;
    ResetFlagTaskE(ConnectionManager owner) { this.owner = owner; }

    public final void run() {
        owner.sinkSent = false;
    }
}
