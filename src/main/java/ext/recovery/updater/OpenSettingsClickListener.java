/*
 * Opens the Settings activity from the Recovery activity when its view is clicked, and passes a
 * boolean extra marking that the screen was opened from there.
 */
package ext.recovery.updater;

import android.content.Intent;
import android.view.View;

final class OpenSettingsClickListener implements View.OnClickListener {

    final Recovery activity;

    OpenSettingsClickListener(Recovery recovery) {
        activity = recovery;
    }

    @Override
    public final void onClick(View view)
    {
        Intent settingsIntent = new Intent(activity, Settings.class);
        // The "recovery" extra is always true from this listener.
        settingsIntent.putExtra("recovery", true);
        activity.startActivity(settingsIntent);
    }
}
