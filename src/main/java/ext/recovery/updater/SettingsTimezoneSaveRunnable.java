/*
 * Accepts the device's current default timezone. It dismisses the prompt, clears the tabs, stores
 * the zone ID with the set flag, writes the preferences to the props and rebuilds the tabs.
 */
package ext.recovery.updater;

import android.content.SharedPreferences;

import java.util.TimeZone;

final class SettingsTimezoneSaveRunnable implements Runnable {
	final TimezoneCheckRunnable parent;

	SettingsTimezoneSaveRunnable(
			final TimezoneCheckRunnable timezonecheckrunnable) {
		this.parent = timezonecheckrunnable;
	}

	@Override
	public final void run() {
		final SharedPreferences prefs = Settings.dataPool.getPreferences();

		Settings.dismissDialog();

		this.parent.parent.settings.getTabHost().clearAllTabs();
		final TimeZone defaultTimeZone = TimeZone.getDefault();

		final SharedPreferences.Editor editor = prefs.edit();
		editor.putString("ext_system_timezone",
				defaultTimeZone.getID());

		editor.putBoolean(
				"ext_system_timezone_set", true);
		// Committed before the props are written, so savePrefsToProp runs after the new values are
		// stored.
		editor.commit();

		try {
			PreferenceSync extProps = DeviceInfo.getExtProps();
			// Falls back to a new PreferenceSync on the data pool when no props object is
			// available.
			if (extProps == null) {
				extProps = new PreferenceSync(
						Settings.dataPool);
			}
			extProps.savePrefsToProp();
		} catch (final Exception e) {
			e.printStackTrace();
		}
		// Outside the try, so the tabs are rebuilt even if saving the props throws.
		this.parent.parent.settings.setupTabs();
	}
}
