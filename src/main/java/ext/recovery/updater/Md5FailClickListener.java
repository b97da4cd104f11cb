package ext.recovery.updater;

import android.content.DialogInterface;

final class Md5FailClickListener implements DialogInterface.OnClickListener {
	final Md5CorrectTask owner;
	private final Runnable runnabelFail;

	Md5FailClickListener(Md5CorrectTask task, Runnable runnable) {
		owner = task;
		runnabelFail = runnable;
	}

	/**
	 * Md5CorrectTask attaches this to the OK button of its failure message.
	 */
	public final void onClick(DialogInterface dialog, int which) {
		runnabelFail.run();
	}

}
