package unnamed;

import java.util.TimerTask;

final class ModeTickTask extends TimerTask {
    private final ConnectionManager owner;

    ModeTickTask(ConnectionManager owner) {
        this.owner = owner;
    }

    public final void run() {
        // These are separate ifs checked 5 down to 2, so if a step changes replyState, a lower
        // branch can run in the same tick.
        if (ConnectionManager.replyState == 5) {
            owner.namesRequested = false;
        }
        if (ConnectionManager.replyState == 4) {
            owner.sendOpeningAction();
        }
        if (ConnectionManager.replyState == 3) {
            owner.sendOpeningTarget();
        }
        if (ConnectionManager.replyState == 2) {
            owner.sendGreeting();
        }
    }
}
