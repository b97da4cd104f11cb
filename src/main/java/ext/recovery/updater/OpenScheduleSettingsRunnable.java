package ext.recovery.updater;

import android.content.Intent;

/**
 * The Class OpenScheduleSettingsRunnable. This runnable opens the schedule
 * settings
 */
final class OpenScheduleSettingsRunnable implements Runnable {

    /**
     * The owning runnable.
     */
    final ScheduleDialogRunnable owner;

    /**
     * Instantiates a new open schedule settings runnable.
     *
     * @param owner the owning runnable
     */
    OpenScheduleSettingsRunnable(final ScheduleDialogRunnable owner) {
        this.owner = owner;
    }

    /*
      * (non-Javadoc)
      *
      * @see java.lang.Runnable#run()
      */
    @Override
    public final void run() {

        this.owner.owner.activity.onNeutral();
        // The intent uses the parent activity as its context, but it is started from this
        // activity.
        final Intent i = new Intent(this.owner.owner.activity.getParent(), ScheduleSettings.class);
        this.owner.owner.activity.startActivity(i);
    }
}
