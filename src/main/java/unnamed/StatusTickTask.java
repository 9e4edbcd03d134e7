package unnamed;

import java.util.TimerTask;

final class StatusTickTask extends TimerTask {
    private final ConnectionManager owner;

    StatusTickTask(ConnectionManager owner) {
        this.owner = owner;
    }

    /**
     * These are separate ifs checked 5 down to 2, so if a step changes targetState, a lower branch
     * can run in the same tick.
     */
    public final void run() {
        if (ConnectionManager.targetState == 5) {
            owner.joinSent = false;
        }
        if (ConnectionManager.targetState == 4) {
            owner.sendSecondOpeningAction();
        }
        if (ConnectionManager.targetState == 3) {
            owner.sendSecondOpeningTarget();
        }
        if (ConnectionManager.targetState == 2) {
            owner.sendSecondOpening();
        }
    }
}
