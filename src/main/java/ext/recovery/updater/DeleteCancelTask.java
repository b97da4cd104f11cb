/*
 * Cancel action for deleting a backup: it closes the chooser's progress and clears
 * BackupChooser.currentDialog.
 */
package ext.recovery.updater;

final class DeleteCancelTask implements Runnable {
	final BackupChooser owner;

	DeleteCancelTask(BackupChooser chooser) {
		owner = chooser;
	}

	public final void run() {
		owner.dismissProgress();
		BackupChooser.currentDialog = null;
	}

}
