package unnamed;

import java.util.TimerTask;

final class StatusTickTask extends TimerTask {
    private final ConnectionManager owner;

    StatusTickTask(ConnectionManager owner) {
        this.owner = owner;
    }

    /**
     * These are separate ifs checked 5 down to 2, so if a step changes pairsStep, a lower branch
     * can run in the same tick.
     */
    public final void run() {
        if (ConnectionManager.pairsStep == 5) {
            owner.pairsPending = false;
        }
        if (ConnectionManager.pairsStep == 4) {
            owner.sendPairsAction();
        }
        if (ConnectionManager.pairsStep == 3) {
            owner.sendPairsPartner();
        }
        if (ConnectionManager.pairsStep == 2) {
            owner.sendPairsIntro();
        }
    }
}
