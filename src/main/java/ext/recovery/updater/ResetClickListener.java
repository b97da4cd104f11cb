package ext.recovery.updater;

import android.content.DialogInterface;

/**
 * Clears Recovery's state with resetState() and then runs ResetRunnable directly on the click
 * thread.
 */
final class ResetClickListener implements DialogInterface.OnClickListener {

    final Recovery activity;

    ResetClickListener(Recovery activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int i) {
        Recovery.resetState();
        new ResetRunnable(this).run();
    }
}
