package unnamed;

import java.util.Timer;
import java.util.TimerTask;

/** Timer task that runs a connection manager action chosen by its mode, then schedules a follow-up task after 30 seconds. */
final class PollTask extends TimerTask {

    PollTask(ConnectionManager host) {
        this.host = host;
    }

    public final void run() {
        if (ConnectionManager.catchState == 2) {
            host.sendHuntingMiss();
        } else {
            host.finishHunting();
        }
        // A separate Timer is created on every run to schedule the follow-up task after 30
        // seconds.
        new Timer().schedule(new ResetFlagTaskE(host), 30000L);
    }

    /** The connection manager this task acts on */
    private final ConnectionManager host;
}
