/*
 * When the watched preference turns on, switches off both ext_restore_md5_enabled and
 * app_restore_checkmd5_inapp, the flag that AppMd5PrefListener turns on.
 */
package ext.recovery.updater;

import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.Preference;

final class RestoreMd5PrefListener implements Preference.OnPreferenceChangeListener
{
	final ExtSettings settings;

	RestoreMd5PrefListener(ExtSettings settings)
	{
		this.settings = settings;
	}

	@Override
	public final boolean onPreferenceChange(Preference preference, Object newValue)
	{		
		if (newValue.toString().contains("true"))
		{
			CheckBoxPreference restoreMd5Pref = (CheckBoxPreference) settings.getPreferenceScreen().findPreference("ext_restore_md5_enabled");
			// The on-screen checkbox is unchecked as well as the stored value, so the screen
			// matches the committed preferences.
			restoreMd5Pref.setChecked(false);
			SharedPreferences.Editor prefsEditor = ExtSettings.prefs.edit();
			prefsEditor.putBoolean("ext_restore_md5_enabled", false);
			prefsEditor.putBoolean("app_restore_checkmd5_inapp", false);
			prefsEditor.commit();
		}
		return true;
	}
}
