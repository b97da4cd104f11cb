package ext.recovery.updater;

import android.content.DialogInterface;

/**
 * Click to dismiss dialog listener.
 */
final class ClickDismissListener implements DialogInterface.OnClickListener {

	/**
	 * The activity parent.
	 */
	final RepoTABActivity activity;

	/**
	 * Instantiates a new click dismiss listener.
	 *
	 * @param activity the parent activity
	 */
	ClickDismissListener(final RepoTABActivity activity) {
		this.activity = activity;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * android.content.DialogInterface.OnClickListener#onClick(android.content
	 * .DialogInterface, int)
	 */
	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		// Every button resets the activity the same way; which is ignored.
		this.activity.onNeutral();
	}
}
