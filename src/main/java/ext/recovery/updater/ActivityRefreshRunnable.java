package ext.recovery.updater;

/**
 * Resets the activity state and flashes the pending recovery image.
 */
final class ActivityRefreshRunnable implements Runnable {

    /**
     * The activity parent.
     */
    final RepoTABActivity activity;

    /**
     * Instantiates a new activity refresh runnable.
     *
     * @param activity the parent activity
     */
    ActivityRefreshRunnable(final RepoTABActivity activity) {
        this.activity = activity;
    }

    /*
      * (non-Javadoc)
      *
      * @see java.lang.Runnable#run()
      */
    @Override
    public final void run() {
        // The activity is put back to its neutral state before the pending image is flashed.
        this.activity.onNeutral();
        this.activity.flashPendingImage();
    }
}
