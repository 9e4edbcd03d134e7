package unnamed;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Timer task that calls the connection handler matching the static connection state.
 */
final class RefreshTask extends TimerTask {
    private final ConnectionManager connectionManager;
    
    RefreshTask(ConnectionManager connectionManager) {
        this.connectionManager = connectionManager;
    }
    
    public final void run() {
        // State 2 is treated as connected; any other value as disconnected.
        if (ConnectionManager.actionState == 2) {
            this.connectionManager.sendKickerReply();
        } else {
            this.connectionManager.finishDuel();
        }

        // Each run starts a new Timer that fires ResetFlagTaskC once, 30 seconds later.
        Timer resetFlagTimer = new Timer();
        resetFlagTimer.schedule(
            new ResetFlagTaskC(this.connectionManager), 30000L
        );
    }
}
