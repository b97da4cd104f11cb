package ext.recovery.updater;

final class ProceedTask implements Runnable {
	final ProceedClickListener owner;
	private final String message;

	ProceedTask(ProceedClickListener listener, String string) {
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
