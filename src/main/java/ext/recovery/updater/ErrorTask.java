/*
 * Dismiss action of the handler's error dialog: it releases the wake lock, closes progress and
 * clears the shared dialog slot.
 */
package ext.recovery.updater;

final class ErrorTask implements Runnable {
	final BackupChooserHandler owner;

	ErrorTask(BackupChooserHandler handler) {
		owner = handler;
	}

	public final void run() {
		UpdaterUtils.releaseWakeLock();
		owner.owner.dismissProgress();
		BackupChooser.currentDialog = null;
	}

}
