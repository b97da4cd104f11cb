/*
 * Handles the confirm click by running StayConfirmRunnable inline with the same checked array, so
 * the checkbox state is read at click time.
 */
package ext.recovery.updater;

import android.content.DialogInterface;

final class StayConfirmClickListener implements DialogInterface.OnClickListener {

    final Recovery activity;
    private final boolean[] checked;

    StayConfirmClickListener(Recovery activity, boolean[] checked) {
        this.activity = activity;
        this.checked = checked;
    }

    @Override
    public final void onClick(DialogInterface dialog, int i) {
        new StayConfirmRunnable(this, checked).run();
    }
}
