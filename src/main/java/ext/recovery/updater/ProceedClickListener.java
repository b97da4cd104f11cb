package ext.recovery.updater;

import android.content.DialogInterface;

final class ProceedClickListener implements DialogInterface.OnClickListener {
	final BackupChooserHandler owner;
	private final String message;

	ProceedClickListener(BackupChooserHandler handler, String string) {
		owner = handler;
		message = string;
	}

	/**
	 * Any button runs ProceedTask with the mismatched path captured at creation.
	 */
	public final void onClick(DialogInterface dialog, int which) {
		new ProceedTask(this, message).run();
	}

}
