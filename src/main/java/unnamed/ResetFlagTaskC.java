package unnamed;

import java.util.TimerTask;

/**
 * Timer callback that clears the owner's fishingPending flag.
 */
final class ResetFlagTaskC extends TimerTask {
    private final ConnectionManager owner;
    ResetFlagTaskC(ConnectionManager owner) { this.owner = owner; }

    public final void run() {
        owner.fishingPending = false;
    }
}
