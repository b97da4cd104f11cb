package ext.recovery.updater;

import android.content.DialogInterface;

/**
 * Cancel to dismiss dialog listener.
 */
final class CancelDismissListener implements DialogInterface.OnCancelListener {

	/**
	 * The activity parent.
	 */
	final RepoTABActivity activity;

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.content.DialogInterface.OnCancelListener#onCancel(android
	 * .content.DialogInterface)
	 */
	@Override
	public final void onCancel(final DialogInterface dialog) {
		// Cancelling by back key or otherwise resets the activity the same as a dismiss click.
		this.activity.onNeutral();

	}

	/**
	 * Instantiates a new cancel dismiss listener.
	 * 
	 * @param activity
	 *            the parent activity
	 */
	CancelDismissListener(final RepoTABActivity activity) {
		this.activity = activity;
	}
}
