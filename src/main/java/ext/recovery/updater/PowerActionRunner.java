package ext.recovery.updater;

/**
 * Runs the reboot that the power menu's radio group selected, after calling onNeutral() on the
 * shared control.
 */
final class PowerActionRunner implements Runnable {

    final PowerOptionClickListener listener;

    PowerActionRunner(PowerOptionClickListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        PowerMenu.control.onNeutral();
        // If pendingAction is null, only onNeutral() runs and no reboot is requested.
        if(PowerMenu.pendingAction != null) {
            UpdaterUtils.reboot(PowerMenu.control, PowerMenu.pendingAction);
        }
    }
}
