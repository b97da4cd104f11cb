/*
 * Runs when a backup name is rejected: it closes the chooser's progress, clears the dialog slot,
 * then shows an error toast.
 */
package ext.recovery.updater;

final class InvalidNameTask implements Runnable {
	final BackupNameClickListener owner;

	InvalidNameTask(BackupNameClickListener listener) {
		owner = listener;
	}

	public final void run() {
		owner.chooser.dismissProgress();
		BackupChooser.currentDialog = null;
		DialogHelper.showToast(owner.chooser.activity, "Error! That's no valid name!");
	}

}
