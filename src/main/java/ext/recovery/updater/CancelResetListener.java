package ext.recovery.updater;

import android.content.DialogInterface;

/** Cancel to reset dialog listener. */
final class CancelResetListener implements DialogInterface.OnCancelListener {

	/** The activity parent. */
	final RepoTABActivity activity;

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.content.DialogInterface.OnCancelListener#onCancel(android.content
	 * .DialogInterface)
	 */
	@Override
	public final void onCancel(final DialogInterface dialog) {
		// Cancelling closes the item dialog instead of only resetting to the neutral state.
		this.activity.dismissItemDialog();
	}

	/**
	 * Instantiates a new cancel reset listener.
	 * 
	 * @param activity
	 *            the parent activity
	 */
	CancelResetListener(final RepoTABActivity activity) {
		this.activity = activity;
	}
}
