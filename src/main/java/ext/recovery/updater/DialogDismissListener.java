/*
 * Handles the OK button of the schedule info dialog; onClick does nothing, so the dialog closes
 * only through AlertDialog's own dismissal after a button click.
 */
package ext.recovery.updater;

import android.content.DialogInterface;

final class DialogDismissListener implements
        DialogInterface.OnClickListener {
    final ScheduleInfoClickListener parent;

    DialogDismissListener(
            final ScheduleInfoClickListener scheduleInfoClickListener) {
        this.parent = scheduleInfoClickListener;
    }

    @Override
    public final void onClick(
            final DialogInterface dialog, final int which) {
    }
}
