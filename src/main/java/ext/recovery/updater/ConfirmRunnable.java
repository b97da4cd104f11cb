package ext.recovery.updater;

final class ConfirmRunnable implements Runnable {

    final ConfirmClickListener2 parent;
    private final boolean[] checked;

    ConfirmRunnable(ConfirmClickListener2 parent, boolean[] checked) {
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
