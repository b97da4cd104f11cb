package ext.recovery.updater;

final class Md5MismatchProceedTask implements Runnable {
	final Md5MismatchProceedListener owner;
	private final String message;

	Md5MismatchProceedTask(Md5MismatchProceedListener listener, String string) {
		owner = listener;
		message = string;
	}

	/**
	 * Ends the md5 run and resets state before continuing with the mismatched path.
	 */
	public final void run() {
		owner.owner.owner.finishMd5();
		owner.owner.owner.dismissProgress();
		BackupChooser backupchooser = owner.owner.owner;
		BackupChooser.resetState();
		owner.owner.owner.runMd5Check(message);
	}

}
