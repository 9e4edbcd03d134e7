package unnamed;

import java.util.TimerTask;

/**
 * Task that clears the owner's diggingPending flag when run.
 */
final class ResetFlagTask extends TimerTask {
    private final ConnectionManager owner;

    ResetFlagTask(ConnectionManager owner) {
        this.owner = owner;
    }

    /**
     * ReconnectTask schedules this 30 seconds after it runs.
     */
    public final void run() {
        owner.diggingPending = false;
    }
}
