package ext.recovery.updater;

import android.os.Handler;
import android.os.Message;

/**
 * The handler for asynchronous UI update messages.
 */
final class TimerMessageHandler extends Handler {

    /**
     * The parent activity.
     */
    final RecoveryControl control;

    /**
     * Instantiates a new timer message handler.
     *
     * @param control the parent recovery control
     */
    private TimerMessageHandler(RecoveryControl control) {
        super();
        this.control = control;
    }

    /**
     * Package-visible entry point to the private constructor; the byte argument is never read.
     */
    TimerMessageHandler(RecoveryControl control, byte unused) {
        this(control);
    }

    /*
      * (non-Javadoc)
      *
      * @see android.os.Handler#handleMessage(android.os.Message)
      */

    @Override
    public final void handleMessage(final Message msg) {
        switch (msg.what) {
            // Sent repeatedly to refresh the remaining trial time.
            case R.string.trial_countdown:
                //
                // Time left countdown checker
                //
                control.showTrialCountdown();
                break;
            // Here threadFinished means the trial expired, as sent by PeriodicCheckThread. State
            // is cleared before the menu is rebuilt, so the menu reflects it.
            case R.string.threadFinished:
                //
                // Trial period has expired
                //
                RecoveryControl.clearState();
                this.control.refreshMenu();
                break;
            default:
        }
    }
}
