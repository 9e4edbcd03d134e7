package unnamed;

import java.util.TimerTask;

final class ModeTickTask extends TimerTask {
    private final ConnectionManager owner;

    ModeTickTask(ConnectionManager owner) {
        this.owner = owner;
    }

    public final void run() {
        // These are separate ifs checked 5 down to 2, so if a step changes bottleStep, a lower
        // branch can run in the same tick.
        if (ConnectionManager.bottleStep == 5) {
            owner.bottlePending = false;
        }
        if (ConnectionManager.bottleStep == 4) {
            owner.sendBottleAction();
        }
        if (ConnectionManager.bottleStep == 3) {
            owner.sendBottlePartner();
        }
        if (ConnectionManager.bottleStep == 2) {
            owner.sendBottleIntro();
        }
    }
}
