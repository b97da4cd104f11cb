/*
 * After a successful md5 rewrite, closes progress, clears the dialog slot and, when a backup is
 * selected, opens the restore dialog.
 */
package ext.recovery.updater;

final class Md5OkTask implements Runnable {
	final Md5CorrectTask owner;

	Md5OkTask(Md5CorrectTask task) {
		owner = task;
	}

	public final void run() {
		owner.owner.owner.dismissProgress();
		BackupChooser.currentDialog = null;
		if(BackupChooser.selectedBackup != null) {
			owner.owner.owner.showRestoreDialog();
		}
	}

}
