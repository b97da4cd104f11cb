package ext.recovery.updater;

final class AllOkTask implements Runnable {
	final BackupChooserHandler owner;

	AllOkTask(BackupChooserHandler handler) {
		owner = handler;
	}

	/**
	 * Releases the wake lock and closes progress after the all-ok dialog.
	 */
	public final void run() {
		UpdaterUtils2.releaseWakeLock();
		owner.owner.dismissProgress();
	}

}
