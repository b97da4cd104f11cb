package ext.recovery.updater;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {
    final BackupChooserHandler owner;

    CancelClickListener(BackupChooserHandler handler) {
        owner = handler;
    }

    /**
     * Any button runs CancelTask; which is ignored.
     */
    public final void onClick(DialogInterface dialog, int which) {
        new CancelTask(this).run();
    }

}
