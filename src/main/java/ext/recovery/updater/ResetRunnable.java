package ext.recovery.updater;

/**
 * Calls onNeutral() on the listener's Recovery activity and then clears the static
 * Recovery.currentDialog reference.
 */
final class ResetRunnable implements Runnable {

    final ResetClickListener listener;

    ResetRunnable(ResetClickListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        listener.activity.onNeutral();
        Recovery.currentDialog = null;
    }
}
