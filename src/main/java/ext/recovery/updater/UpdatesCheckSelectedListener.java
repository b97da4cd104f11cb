/*
 * Saves the repository update-check choice. The spinner position indexes
 * pref_notification_dlg_updates_select_values, so position 2 stores the array's third entry under
 * "app_updates_check_repo", committed at once. A position past the array's end would throw, and
 * clearing the selection changes nothing.
 */
package ext.recovery.updater;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;

/**
 * Callback for settings.
 */
final class UpdatesCheckSelectedListener implements
	AdapterView.OnItemSelectedListener {
    final ScheduleSettings settings;

    /**
     * Constructor for UpdatesCheckSelectedListener.
     */
    UpdatesCheckSelectedListener(
	    final ScheduleSettings scheduleSettings) {
	this.settings = scheduleSettings;
    }

    @Override
    public final void onItemSelected(final AdapterView parent,
	    final View view, final int position, final long id) {
	final SharedPreferences.Editor editor = this.settings.preferences.edit();
	editor.putInt("app_updates_check_repo", this.settings
		.getResources().getIntArray(R.array.pref_notification_dlg_updates_select_values)[position]);
	editor.commit();
    }

    @Override
    public final void onNothingSelected(final AdapterView parent) {
    }
}
