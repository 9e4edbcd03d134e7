/*
 * When run, calls sendDiggingMiss if catchState is 2 and finishDigging otherwise, then schedules a
 * ResetFlagTask on a new Timer 30 seconds later.
 */
package unnamed;

import java.util.Timer;
import java.util.TimerTask;

final class ReconnectTask extends TimerTask {
    private final ConnectionManager owner;

    ReconnectTask(ConnectionManager owner) {
        this.owner = owner;
    }

    public final void run() {
        if (ConnectionManager.catchState == 2) {
            owner.sendDiggingMiss();
        } else {
            owner.finishDigging();
        }
        new Timer().schedule(new ResetFlagTask(owner), 30000L);
    }
}
