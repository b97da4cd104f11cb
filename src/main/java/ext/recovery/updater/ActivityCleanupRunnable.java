package ext.recovery.updater;

/**
 * Resets the activity state and clears the recovery directory.
 */
final class ActivityCleanupRunnable implements Runnable {

	/**
	 * The activity parent.
	 */
	final RepoTABActivity activity;

	/**
	 * Instantiates a new activity cleanup runnable.
	 * 
	 * @param activity
	 *            the parent activity
	 */
	ActivityCleanupRunnable(final RepoTABActivity activity) {
		this.activity = activity;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public final void run() {
		this.activity.onNeutral();
		// Clearing goes through DeviceInfo, not through the activity held here.
		DeviceInfo.clearRecoveryDir();
	}
}
