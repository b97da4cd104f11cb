package ext.recovery.updater;

/**
 * Closes the chooser's progress and clears BackupChooser.currentDialog; RenameCancelClickListener
 * runs it directly when renaming is cancelled.
 */
final class RenameCancelTask implements Runnable {
	final RenameCancelClickListener owner;

	RenameCancelTask(RenameCancelClickListener chooserClickListener) {
		owner = chooserClickListener;
	}

	public final void run() {
		owner.owner.dismissProgress();
		BackupChooser.currentDialog = null;
	}

}
