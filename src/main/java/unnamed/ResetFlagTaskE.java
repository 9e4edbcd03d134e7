package unnamed;

import java.util.TimerTask;

/**
 * Timer callback that clears the owner's huntingPending flag.
 */
final class ResetFlagTaskE extends TimerTask {
    private final ConnectionManager owner;
    ResetFlagTaskE(ConnectionManager owner) { this.owner = owner; }

    public final void run() {
        owner.huntingPending = false;
    }
}
