package ext.recovery.updater;

import android.content.DialogInterface;

final class Md5MismatchProceedListener implements DialogInterface.OnClickListener {
	final BackupChooserHandler owner;
	private final String message;

	Md5MismatchProceedListener(BackupChooserHandler handler, String string) {
		owner = handler;
		message = string;
	}

	/**
	 * Any button runs Md5MismatchProceedTask with the mismatched path captured at creation.
	 */
	public final void onClick(DialogInterface dialog, int which) {
		new Md5MismatchProceedTask(this, message).run();
	}

}
