package ext.recovery.updater;

final class Md5FailTask implements Runnable {
	final Md5CorrectTask owner;

	Md5FailTask(Md5CorrectTask task) {
		owner = task;
	}

	/**
	 * After a failed write the progress is closed and the dialog slot cleared.
	 */
	public final void run() {
		owner.owner.owner.dismissProgress();
		BackupChooser.currentDialog = null;
	}

}
