package ext.recovery.updater;

final class AllOkTask implements Runnable {
	final BackupChooserHandler owner;

	AllOkTask(BackupChooserHandler handler) {
		owner = handler;
	}

	/**
	 * Releases the wake lock, closes progress and clears the static slot of the all-ok dialog.
	 */
	public final void run() {
		UpdaterUtils.releaseWakeLock();
		owner.owner.dismissProgress();
		BackupChooser.currentDialog = null;
	}

}
