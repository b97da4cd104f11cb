/*
 * Stores the chosen news-check type. The spinner position indexes the
 * pref_notification_dlg_news_select_values int array, and that value, not the position, is
 * committed under "app_news_check_type". The array needs an entry for every spinner row, and
 * clearing the selection leaves the stored value unchanged.
 */
package ext.recovery.updater;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;

/**
 * Callback for settings.
 */
final class NewsCheckSelectedListener implements
	AdapterView.OnItemSelectedListener {
    final ScheduleSettings settings;

    /**
     * Constructor for NewsCheckSelectedListener.
     */
    NewsCheckSelectedListener(
	    final ScheduleSettings scheduleSettings) {
	this.settings = scheduleSettings;
    }

    @Override
    public final void onItemSelected(final AdapterView parent,
	    final View view, final int position, final long id) {
	final SharedPreferences.Editor editor = this.settings.preferences.edit();
	editor.putInt("app_news_check_type", this.settings
		.getResources().getIntArray(R.array.pref_notification_dlg_news_select_values)[position]);
	editor.commit();
    }

    @Override
    public final void onNothingSelected(final AdapterView parent) {
    }
}
