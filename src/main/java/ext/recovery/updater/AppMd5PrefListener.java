/*
 * Turns the app_restore_checkmd5_inapp preference on, and commits it at once, when the changed
 * preference's new value reads as true.
 */
package ext.recovery.updater;

import android.content.SharedPreferences;
import android.preference.Preference;

final class AppMd5PrefListener implements Preference.OnPreferenceChangeListener
{
	final ExtSettings settings;

	AppMd5PrefListener(ExtSettings settings)
	{
		this.settings = settings;
	}

	@Override
	public final boolean onPreferenceChange(Preference preference, Object newValue)
	{		
		if (newValue.toString().contains("true"))
		{
			SharedPreferences.Editor prefsEditor = ExtSettings.prefs.edit();
			prefsEditor.putBoolean("app_restore_checkmd5_inapp", true);
			prefsEditor.commit();
		}
		// Returning true lets the preference store its new value whether or not the flag was
		// touched.
		return true;
	}
}
