/*
 * Handles the progress and outcome messages of the backup md5 check on the handler's thread,
 * updating the owning BackupChooser's progress dialog and the static state kept in BackupChooser.
 * A start message creates or updates the progress bar. A not-ok message either restarts the check
 * or asks whether to proceed. A finish message continues with runMd5Check, ends in an all-ok or
 * restore dialog, or reports an error. Every dialog it shows is stored in
 * BackupChooser.currentDialog.
 */
package ext.recovery.updater;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;

final class BackupChooserHandler extends Handler {
    final BackupChooser owner;

    BackupChooserHandler(BackupChooser chooser) {
        owner = chooser;
    }

    /**
     * The byte argument is ignored.
     */
    BackupChooserHandler(BackupChooser chooser, byte b) {
        this(chooser);
    }

    public final void handleMessage(Message msg) {
        AlertDialog.Builder builder;
        switch (msg.what) {
            case R.string.message_backupchooser_md5_start:
                // arg1, the backup count, becomes the bar's maximum, and arg2, the position, its
                // progress.
                int max = msg.arg1;
                int progress = msg.arg2;
                // The dialog is built once and reused for later start messages, so the maximum and
                // the cancel listener come from the first message only.
                if (owner.progressDialog == null) {
                    owner.progressDialog = new ProgressDialog(owner.activity);
                    owner.progressDialog.setTitle(owner.getString(R.string.message_backupchooser_md5_start));
                    // Cancelling with the back key runs ProgressCancelListener, which abandons the
                    // whole check; a touch outside does nothing.
                    owner.progressDialog.setCancelable(true);
                    owner.progressDialog.setCanceledOnTouchOutside(false);
                    owner.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    owner.progressDialog.setProgress(progress);
                    owner.progressDialog.setMax(max);
                    owner.progressDialog.setOnCancelListener(new ProgressCancelListener(this));
                }
                // A message without text blanks the line so the previous file's name does not stay
                // visible.
                if (msg.obj != null && (msg.obj instanceof String)) {
                    String szMsg = (String) msg.obj;
                    if (szMsg != null) {
                        owner.progressDialog.setMessage(szMsg);
                    }
                } else {
                    owner.progressDialog.setMessage("");
                }
                owner.progressDialog.show();
                if (owner.progressDialog != null) {
                    owner.progressDialog.setProgress(progress);
                    return;
                }
                break;
            case R.string.message_backupchooser_md5_notok:
                // This flag is set before any branch; while it stays set, a finish message with
                // exactly one md5 file goes to the showMd5Error branch below.
                BackupChooser.md5Mismatch = true;
                if (msg.obj != null && (msg.obj instanceof String)) {
                    String message = (String) msg.obj;
                    // With a backup selected, the check restarts on the reported string without
                    // asking; otherwise a non-cancellable dialog offers proceed
                    // (Md5MismatchProceedListener with that string) or cancel.
                    if (BackupChooser.selectedBackup != null) {
                        BackupChooser.resetState();
                        owner.runMd5Check(message);
                        return;
                    }
                    owner.finishMd5();
                    builder = new AlertDialog.Builder(owner.activity);
                    builder.setTitle(owner.getString(R.string.message_backupchooser_md5_notok)).setCancelable(false);
                    BackupChooser.currentDialog = builder.setMessage(BackupChooser.getBackupName(message))
                            .setPositiveButton(owner.getString(R.string.dlg_proceed), new Md5MismatchProceedListener(this, message))
                            .setNegativeButton(owner.getString(R.string.dlg_cancel), new Md5MismatchCancelListener(this)).show();
                    return;
                }
                break;
            case R.string.message_backupchooser_md5summer_finish:
                if (msg.obj != null && (msg.obj instanceof String)) {
                    String md5Sums = (String) msg.obj;
                    // For example, no mismatch and three md5 files lead to runMd5Check, while a
                    // recorded mismatch with exactly one file leads to showMd5Error.
                    if (BackupChooser.md5Files != null
                            && (!BackupChooser.md5Mismatch || BackupChooser.md5Files.size() != 1)) {
                        BackupChooser.resetState();
                        if (BackupChooser.md5Files.size() == 1) {
                            // With a selection the restore dialog opens at once, so the wake lock
                            // is released here, since no AllOkTask will run.
                            if (BackupChooser.selectedBackup != null) {
                                UpdaterUtils.releaseWakeLock();
                                owner.dismissProgress();
                                BackupChooser.clearMd5Pending();
                                owner.finishMd5();
                                BackupChooser.clearMd5Results();
                                owner.showRestoreDialog();
                                return;
                            }
                            // Without a selection an all-ok message is shown, and its AllOkTask
                            // releases the wake lock when the dialog is dismissed.
                            AllOkTask dlgClickListener = new AllOkTask(this);
                            BackupChooser.currentDialog = DialogHelper.createMessageDialog(owner.activity,
                                    owner.getString(R.string.backupchooser_md5_allok), dlgClickListener);
                            BackupChooser.currentDialog.show();
                            BackupChooser.hideProgress();
                            BackupChooser.clearMd5Pending();
                            owner.finishMd5();
                            BackupChooser.clearMd5Results();
                            return;
                        }
                        // The string comes from the message; Md5ScanThread sends the checked
                        // file's path.
                        owner.runMd5Check(md5Sums);
                        return;
                    }
                    owner.finishMd5();
                    owner.showMd5Error(md5Sums);
                    return;
                }
                // When the message carries no String, all md5 state and the selection are cleared
                // and a plain error dialog is shown, whose ErrorTask releases the wake lock.
                ErrorTask dlgClickListener = new ErrorTask(this);
                owner.finishMd5();
                BackupChooser.hideProgress();
                BackupChooser.clearMd5Pending();
                BackupChooser.clearMd5Results();
                BackupChooser.resetState();
                BackupChooser.currentDialog = DialogHelper.createMessageDialog(owner.activity, "Error!", dlgClickListener);
                BackupChooser.currentDialog.show();
                BackupChooser.clearSelection();
                return;
            default:
        }
    }
}
