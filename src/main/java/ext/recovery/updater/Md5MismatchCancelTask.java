/*
 * Cancel path of the md5 mismatch dialog: it drops the selection, ends the md5 run, closes
 * progress and clears pending files, results, state and the md5Mismatch flag, so a later check
 * starts without the earlier mismatch.
 */
package ext.recovery.updater;

final class Md5MismatchCancelTask implements Runnable {
    final Md5MismatchCancelListener owner;

    Md5MismatchCancelTask(Md5MismatchCancelListener clickListener) {
        owner = clickListener;
    }

    public final void run() {
        BackupChooser.clearSelection();
        owner.owner.owner.finishMd5();
        owner.owner.owner.dismissProgress();
        BackupChooser.hideProgress();
        BackupChooser.clearMd5Pending();
        BackupChooser.md5Mismatch = false;
        BackupChooser.clearMd5Results();
        BackupChooser.resetState();
    }

}
