package ext.recovery.updater;

/** Dismisses the activity's open dialog. */
final class ActiveDialogDismissRunnable implements Runnable {

    /** The owning runnable. */
    final ScheduleDialogRunnable owner;

    ActiveDialogDismissRunnable(final ScheduleDialogRunnable owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {

        // Declining the testing schedule only resets the activity; no preference is changed.
        this.owner.owner.activity.onNeutral();
    }
}
