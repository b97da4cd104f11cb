package ext.recovery.updater;

final class ChooserResetTask implements Runnable {
	final BackupChooser owner;

	ChooserResetTask(BackupChooser chooser) {
		owner = chooser;
	}

	/**
	 * Closes the chooser's progress and empties the shared static dialog slot.
	 */
	public final void run() {
		owner.dismissProgress();
		BackupChooser.currentDialog = null;
	}

}
