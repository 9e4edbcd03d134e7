package unnamed;

import java.util.TimerTask;

final class StatusTickTask extends TimerTask {
    private final ConnectionManager owner;

    StatusTickTask(ConnectionManager owner) {
        this.owner = owner;
    }

    /**
     * These are separate ifs checked 5 down to 2, so if a step changes statusState, a lower branch
     * can run in the same tick.
     */
    public final void run() {
        if (ConnectionManager.statusState == 5) {
            owner.joinSent = false;
        }
        if (ConnectionManager.statusState == 4) {
            owner.statusStep4();
        }
        if (ConnectionManager.statusState == 3) {
            owner.statusStep3();
        }
        if (ConnectionManager.statusState == 2) {
            owner.statusStep2();
        }
    }
}
