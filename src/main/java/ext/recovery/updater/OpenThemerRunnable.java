package ext.recovery.updater;

import android.content.Intent;

/**
 * Calls onNeutral() on the Recovery activity and then starts the Themer activity.
 */
final class OpenThemerRunnable implements Runnable {

    final Recovery activity;

    OpenThemerRunnable(Recovery activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // onNeutral() runs before the new activity is started.
        activity.onNeutral();
        Intent intent = new Intent(activity, Themer.class);
        activity.startActivity(intent);

    }
}
