/*
 * Calls the chooser's onNeutral, clears the static currentDialog, then shows a toast saying a
 * backup with that name already exists.
 */
package ext.recovery.updater;

final class DuplicateBackupErrorTask implements Runnable {
	final BackupNameClickListener parent;

	DuplicateBackupErrorTask(BackupNameClickListener parent) {
		this.parent = parent;
	}

	public final void run() {
		parent.chooser.onNeutral();
		BackupChooser.currentDialog = null;
		DialogHelper.showToast(
				parent.chooser.activity,
				"Error! A backup with that name already exists!");
	}
}
