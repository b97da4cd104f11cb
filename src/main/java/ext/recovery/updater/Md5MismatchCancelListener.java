/*
 * Click listener built by a BackupChooserHandler; a click runs Md5MismatchCancelTask at once on
 * the clicking thread, which reaches the handler's owner through this field.
 */
package ext.recovery.updater;

import android.content.DialogInterface;

final class Md5MismatchCancelListener implements DialogInterface.OnClickListener {
    final BackupChooserHandler owner;

    Md5MismatchCancelListener(BackupChooserHandler handler) {
        owner = handler;
    }

    /**
     * Any button runs Md5MismatchCancelTask; which is ignored.
     */
    public final void onClick(DialogInterface dialog, int which) {
        new Md5MismatchCancelTask(this).run();
    }

}
