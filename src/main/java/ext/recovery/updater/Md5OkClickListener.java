/*
 * Dialog button listener that only runs the Runnable it was given; Md5CorrectTask passes an
 * Md5OkTask for the OK button of its success dialog.
 */
package ext.recovery.updater;

import android.content.DialogInterface;

final class Md5OkClickListener implements DialogInterface.OnClickListener {
	final Md5CorrectTask owner;
	private final Runnable runnabelOK;

	Md5OkClickListener(Md5CorrectTask task, Runnable runnable) {
		owner = task;
		runnabelOK = runnable;
	}

	public final void onClick(DialogInterface dialog, int which) {
		runnabelOK.run();
	}

}
