package ext.recovery.updater;

import android.content.DialogInterface;

final class Md5MismatchProceedListener implements DialogInterface.OnClickListener {
	final BackupChooserHandler owner;
	private final String path;

	Md5MismatchProceedListener(BackupChooserHandler handler, String path) {
		owner = handler;
		this.path = path;
	}

	/**
	 * Any button runs Md5MismatchProceedTask with the mismatched path captured at creation.
	 */
	public final void onClick(DialogInterface dialog, int which) {
		new Md5MismatchProceedTask(this, path).run();
	}

}
