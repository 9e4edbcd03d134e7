package unnamed;

import java.util.Timer;
import java.util.TimerTask;

/** Timer task that runs a connection manager action chosen by its mode, then schedules a follow-up task after 30 seconds. */
final class PollTask extends TimerTask {

    PollTask(ConnectionManager owner) {
        this.owner = owner;
    }

    public final void run() {
        if (ConnectionManager.catchState == 2) {
            owner.sendHuntingMiss();
        } else {
            owner.finishHunting();
        }
        // A separate Timer is created on every run to schedule the follow-up task after 30
        // seconds.
        new Timer().schedule(new ResetFlagTaskE(owner), 30000L);
    }

    /** The connection manager this task acts on */
    private final ConnectionManager owner;
}
