package ext.recovery.updater;

import android.content.DialogInterface;

final class NegativeRunClickListener implements DialogInterface.OnClickListener {
	final Md5CheckTask owner;
	private final Runnable runnabelFail;

	NegativeRunClickListener(Md5CheckTask task, Runnable runnable) {
		owner = task;
		runnabelFail = runnable;
	}

	/**
	 * Md5CheckTask attaches this to its positive OK button, despite the name.
	 */
	public final void onClick(DialogInterface dialog, int which) {
		runnabelFail.run();
	}

}
