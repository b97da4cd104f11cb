/*
 * Proceed path of the mismatch dialog: it ends the current run, closes progress, resets state,
 * then restarts the check with runMd5Check on the stored path.
 */
package ext.recovery.updater;

final class Md5MismatchProceedTask implements Runnable {
	final Md5MismatchProceedListener owner;
	private final String path;

	Md5MismatchProceedTask(Md5MismatchProceedListener listener, String path) {
		owner = listener;
		this.path = path;
	}

	public final void run() {
		owner.owner.owner.finishMd5();
		owner.owner.owner.dismissProgress();
		BackupChooser.resetState();
		owner.owner.owner.runMd5Check(path);
	}

}
