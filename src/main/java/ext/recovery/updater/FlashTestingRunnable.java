package ext.recovery.updater;

/**
 * The Class FlashTestingRunnable. This runnable is triggered when the time
 * zone is not saved, to ask for the testing schedule
 */
final class FlashTestingRunnable implements Runnable {

    /**
     * The owning runnable.
     */
    final ScheduleDialogRunnable owner;

    /**
     * runnable used on action confirmed.
     */
    private final Runnable onConfirm;

    /**
     * The on decline.
     */
    private final Runnable onDecline;

    /**
     * Instantiates a new flash testing runnable.
     *
     * @param anOwner the owning runnable
     */
    FlashTestingRunnable(final ScheduleDialogRunnable anOwner,
                         final Runnable aConfirm, final Runnable aDecline) {
        this.owner = anOwner;
        this.onConfirm = aConfirm;
        this.onDecline = aDecline;
    }

    /* (non-Javadoc)
      * @see java.lang.Runnable#run()
      */
    @Override
    public final void run() {

        // Reached when saving the time zone is declined. Nothing is stored, so the time zone
        // question returns next time.
        this.owner.owner.activity.onNeutral();

        // prompt for testing schedule
        if ((RepoTABActivity.selectedBuild != null) && !RepoTABActivity.selectedBuild.equals("0")
                && (this.owner.owner.activity.preferences.getInt("app_schedule", 0) == 0)) {
            // The testing prompt needs build non-null and not "0", and app_schedule 0. Otherwise
            // only the reset happens.
            RepoTABActivity.activeDialog = DialogHelper
                    .createConfirmDialog(this.owner.owner.activity.getParent(), this.owner.owner.activity
                                    .getString(R.string.flash_testing), this.onConfirm,
                            this.onDecline);
            RepoTABActivity.activeDialog.show();
        }
    }
}
