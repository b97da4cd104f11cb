/*
 * Writes the md5 sums gathered in BackupChooser.md5Results to a file and reports success or
 * failure in a dialog stored in BackupChooser.currentDialog. The success button runs Md5OkTask,
 * which can go on to the restore dialog; the failure button runs Md5FailTask.
 */
package ext.recovery.updater;

import android.app.AlertDialog;

final class Md5CorrectTask implements Runnable {
    final CorrectMd5ClickListener owner;
    private final String path;

    Md5CorrectTask(CorrectMd5ClickListener clickListener, String path) {
        owner = clickListener;
        this.path = path;
    }

    /**
     * Writes the collected md5 results under path and reports the outcome in a dialog that cannot
     * be cancelled.
     */
    public void run() {
        owner.owner.dismissProgress();
        BackupChooser.resetState();
        Md5OkTask okTask = new Md5OkTask(this);
        Md5FailTask failTask = new Md5FailTask(this);
        // This write must happen before clearMd5Results at the end, because it reads the shared
        // results map.
        boolean ok = UpdaterUtils.writeMd5File(path, BackupChooser.md5Results);
        if (ok) {
            AlertDialog.Builder builder = new AlertDialog.Builder(owner.owner.activity);
            builder.setMessage(owner.owner.getString(R.string.backupchooser_md5sums_corrected)).setCancelable(false)
                    .setPositiveButton("OK", new Md5OkClickListener(this, okTask));
            BackupChooser.currentDialog = builder.create();
            BackupChooser.currentDialog.show();
        } else {
            AlertDialog.Builder builder1 = new AlertDialog.Builder(owner.owner.activity);
            builder1.setMessage(owner.owner.getString(R.string.backupchooser_md5sums_error_correcting)).setCancelable(false)
                    .setPositiveButton("OK", new Md5FailClickListener(this, failTask));
            BackupChooser.currentDialog = builder1.create();
            BackupChooser.currentDialog.show();
        }
        // Cleanup runs right after the dialog is shown, not when its button is pressed; the OK
        // tasks read only the selection and the dialog slot, which are not touched here.
        BackupChooser.hideProgress();
        BackupChooser.clearMd5Pending();
        BackupChooser.clearMd5Results();
    }

}
