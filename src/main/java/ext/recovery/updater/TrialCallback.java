package ext.recovery.updater;

/**
 *  on trial expired
 */
interface TrialCallback {
	/**
	 * TrialManager calls this when the trial is found expired.
	 */
	public abstract void onTrialExpired();
}
