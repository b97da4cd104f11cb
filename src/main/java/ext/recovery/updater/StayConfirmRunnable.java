/*
 * Rebuilds the queued recovery actions: clears them, adds the finish step only when the first
 * checkbox is set, then opens the commit dialog, so repeated confirms never stack steps.
 */
package ext.recovery.updater;

final class StayConfirmRunnable implements Runnable {

    final StayConfirmClickListener parent;
    private final boolean[] checked;

    StayConfirmRunnable(StayConfirmClickListener parent, boolean[] checked) {
        this.parent = parent;
        this.checked = checked;
    }

    @Override
    public final void run() {
        parent.activity.onNeutral();
        Recovery.recoveryActions.reset();
        if(checked[0]) {
            Recovery.recoveryActions.addFinish();
        }
        parent.activity.showCommitDialog();
    }
}
