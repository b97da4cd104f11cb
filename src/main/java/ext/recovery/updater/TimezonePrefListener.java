/*
 * Keeps the stored ext_system_timezone text and the timezone checkbox's title and summary in step
 * with the checkbox. Unchecking clears the stored timezone; checking stores the device's current
 * default time zone ID, shows it in the title and summary, and opens a message dialog naming it.
 * Any exception is printed, and the change is still accepted.
 */
package ext.recovery.updater;

import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.Preference;

import java.util.TimeZone;

final class TimezonePrefListener implements Preference.OnPreferenceChangeListener
{
	private final CheckBoxPreference timezonePref;
	final ExtSettings settings;

	TimezonePrefListener(ExtSettings settings, CheckBoxPreference timezonePref)
	{
		this.settings = settings;
		this.timezonePref = timezonePref;
	}
	
	@Override
	public final boolean onPreferenceChange(Preference preference, Object newValue)
	{		
		// A value whose text contains "false" counts as unchecked; any other value takes the
		// checked branch.
		if (newValue .toString().contains("false"))
		{
			try
			{					
				final SharedPreferences.Editor prefsEditor = ExtSettings.prefs.edit();
				prefsEditor.putString("ext_system_timezone", "");
				prefsEditor.commit();
				timezonePref.setSummary(settings.getString(R.string.pref_txt_ext_system_timezone_set_unchecked));
				timezonePref.setTitle(settings.getString(R.string.pref_title_ext_system_timezone_set));
			}
			catch (Exception e)
			{	
				e.printStackTrace();
			}
		}
		else
		{
			try
			{	
				TimeZone timeZone = TimeZone.getDefault();        		   
		        final SharedPreferences.Editor prefsEditor = ExtSettings.prefs.edit();
		        prefsEditor.putString("ext_system_timezone", timeZone.getID());
		        prefsEditor.commit();
		        // The summary and title read the ID back from the preferences just committed, with
		        // that same ID as the fallback.
		        timezonePref.setSummary(settings.getString(R.string.pref_txt_ext_system_timezone_set_checked1)
		        		+ "\n" + ExtSettings.prefs.getString("ext_system_timezone", timeZone.getID()) + "\n" 
		        		+ settings.getString(R.string.pref_txt_ext_system_timezone_set_checked2));
		        timezonePref.setTitle(settings.getString(R.string.pref_title_ext_system_timezone_set)
		        		+ ": " + ExtSettings.prefs.getString("ext_system_timezone", timeZone.getID()));

		        DialogHelper.showMessageDialog(settings, settings.getString(R.string.ext_settings_timezone_set_to_local) + "\n" + timeZone.getID()).show();
			}
			catch (Exception e)
			{	
				e.printStackTrace();
			}
		}
		return true;
	}
}
