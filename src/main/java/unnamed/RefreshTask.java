package unnamed;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Timer task that ends a fishing round: the reply chosen by the static action state.
 */
final class RefreshTask extends TimerTask {
    private final ConnectionManager connectionManager;
    
    RefreshTask(ConnectionManager connectionManager) {
        this.connectionManager = connectionManager;
    }
    
    public final void run() {
        // State 2 means nothing was caught; any other value gives the catch and its weight.
        if (ConnectionManager.catchState == 2) {
            this.connectionManager.sendFishingMiss();
        } else {
            this.connectionManager.finishFishing();
        }

        // Each run starts a new Timer that fires ResetFlagTaskC once, 30 seconds later.
        Timer resetFlagTimer = new Timer();
        resetFlagTimer.schedule(
            new ResetFlagTaskC(this.connectionManager), 30000L
        );
    }
}
