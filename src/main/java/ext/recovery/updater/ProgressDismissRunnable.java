package ext.recovery.updater;

/** The Class ProgressDismissRunnable. This runnable resets the activity
state */
final class ProgressDismissRunnable implements Runnable {

    /** The owning runnable. */
    final ScheduleDialogRunnable owner;

    /**
     * Instantiates a new progress dismiss runnable.
     * 
     * @param anOwner
     *            the owning runnable
     */
    ProgressDismissRunnable(final ScheduleDialogRunnable anOwner) {
        this.owner = anOwner;
    }

    /* (non-Javadoc)
      * @see java.lang.Runnable#run()
      */
    @Override
    public final void run() {

        // Declining the testing schedule only resets the activity; no preference is changed.
        this.owner.owner.activity.onNeutral();
    }
}
