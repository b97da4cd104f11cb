package ext.recovery.updater;

/** The Class ActivityDismissRunnable. Resets the activity state. */
final class ActivityDismissRunnable implements Runnable {

    /** The activity parent. */
    final RepoTABActivity activity;

    /**
     * Instantiates a new activity dismiss runnable.
     * 
     * @param activity
     *            the parent activity
     */
    ActivityDismissRunnable(final RepoTABActivity activity) {
        this.activity = activity;
    }

    /* (non-Javadoc)
      * @see java.lang.Runnable#run()
      */
	@Override
    public final void run() {
        // Used where an action only needs to return the activity to its neutral state.
        this.activity.onNeutral();

    }
}
