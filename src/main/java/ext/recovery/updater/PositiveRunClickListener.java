package ext.recovery.updater;

import android.content.DialogInterface;

final class PositiveRunClickListener implements DialogInterface.OnClickListener {
	final Md5CheckTask owner;
	private final Runnable runnabelOK;

	PositiveRunClickListener(Md5CheckTask task, Runnable runnable) {
		owner = task;
		runnabelOK = runnable;
	}

	/**
	 * Runs the wrapped task for any button; the owning task is only kept.
	 */
	public final void onClick(DialogInterface dialog, int which) {
		runnabelOK.run();
	}

}
