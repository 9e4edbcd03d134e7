package unnamed;

import java.util.TimerTask;

final class ModeTickTask extends TimerTask {
    private final ConnectionManager owner;

    ModeTickTask(ConnectionManager owner) {
        this.owner = owner;
    }

    public final void run() {
        // These are separate ifs checked 5 down to 2, so if a step changes modeState, a lower
        // branch can run in the same tick.
        if (ConnectionManager.modeState == 5) {
            owner.namesRequested = false;
        }
        if (ConnectionManager.modeState == 4) {
            owner.modeStep4();
        }
        if (ConnectionManager.modeState == 3) {
            owner.modeStep3();
        }
        if (ConnectionManager.modeState == 2) {
            owner.modeStep2();
        }
    }
}
