/*
 * Builds the preferences screen from the XML resource, then adjusts individual entries before the
 * user sees them. The two colour pickers get change listeners, and the language entry's summary is
 * set to a readable language name. Options are disabled or unchecked according to two device
 * version checks, the licence state and whether advanced mode is on. All reads go through the
 * shared preferences held by the application object, which must be a DataPool. Any exception in
 * the final block ends the whole process.
 */
package ext.recovery.updater;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.Locale;

public class MainSettings extends PreferenceActivity {

	static Spinner spinner = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UpdaterUtils.applyActivityLanguage(this);
		addPreferencesFromResource(R.xml.preferences);
		final SharedPreferences prefs = ((DataPool) getApplication()).getPreferences();
		((ColorPickerPreference) findPreference("color1"))
				.setOnPreferenceChangeListener(new Row1ColorChangeListener(
						this));
		((ColorPickerPreference) findPreference("color2"))
				.setOnPreferenceChangeListener(new Row2ColorChangeListener(
						this));

		Integer selectedColorR1 = Integer
				.valueOf(prefs.getInt("color_row1",
						getResources().getColor(R.color.row1)));
		Integer selectedColorR2 = Integer
				.valueOf(prefs.getInt("color_row2",
						getResources().getColor(R.color.row2)));
		((ColorPickerPreference) findPreference("color2")).refresh();
		((ColorPickerPreference) findPreference("color1")).refresh();
		// A failure here is ignored so the rest of the setup still runs; a cache colour hint of 0
		// keeps the list from painting a solid colour behind rows while scrolling.
		try {
			ListView lv = getListView();

			lv.setTextFilterEnabled(true);
			lv.setCacheColorHint(0);
		} catch (Exception e) {
		}
		ListPreference lp = (ListPreference) getPreferenceScreen().findPreference(
				"app_language");
		// A stored language code is turned into its display name in the default locale, e.g. a
		// stored "de" shows as "German" on an English device; with nothing stored, the device's
		// default locale is matched against the offered values instead.
		String p = prefs.getString("app_language", null);
		if (p != null) {
			Locale temp = new Locale(p);
			String curLang = temp.getDisplayLanguage();
			if (curLang != null) {
				lp.setSummary(curLang);
			}
		} else {
			try {
				Locale curLoc = Locale.getDefault();
				String locString = curLoc.getDisplayLanguage();
				int i = 0;
				String curValue = "";
				String[] langValues = getResources().getStringArray(
						R.array.pref_set_language_values);
				// Each offered value is compared by lower-cased substring containment of display
				// names; every match overwrites the summary, so the last matching entry in the
				// array wins, and with no match the summary stays as defined in the XML.
				for (i = 0; i < langValues.length; i++) {
					Locale locValue = new Locale(langValues[i]);
					curValue = locValue.getDisplayLanguage();
					if (curValue != null
							&& locString.toLowerCase(Locale.getDefault())
									.contains(
											curValue.toLowerCase(Locale
													.getDefault()))) {
						lp.setSummary(curValue);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		lp.setOnPreferenceChangeListener(new LanguageChangeListener(this, lp));

		try {
			CheckBoxPreference cbp;
			CheckBoxPreference cbp_bk;
			CheckBoxPreference cbp_bk2;
			CheckBoxPreference cbp_bk3;
			// Below the first version threshold, advanced mode is forced off and greyed out with a
			// version-too-low summary; setChecked(false) also writes false to the stored
			// preference.
			if (!DeviceInfo.isVersionNewer("213.4.0")) {
				cbp = (CheckBoxPreference) getPreferenceScreen()
						.findPreference("app_use_advanced_mode");
				cbp.setEnabled(false);
				cbp.setChecked(false);
				cbp.setSummaryOff(this.getString(R.string.pref_txt_version_too_low));
				cbp.setTitle(getString(R.string.pref_title_use_advanced));
			}

			getApplication();
			DataPool.getTrialManager();
			DataPool.getTrialManager();
			// Only when the build is neither pro nor licensed are these options locked: advanced
			// mode, both custom colour rows, the two backup naming options and in-app MD5 checking
			// are disabled, and advanced mode and MD5 checking are also unchecked.
			if (!TrialManager.isProVersion()) {
				DataPool.getTrialManager();
				if (!TrialManager.isLicensed()) {
					// +advancedmode
					cbp = (CheckBoxPreference) getPreferenceScreen()
							.findPreference("app_use_advanced_mode");
					cbp.setEnabled(false);
					cbp.setSummaryOff(this.getString(R.string.pref_txt_control_only));
					cbp.setChecked(false);
					cbp.setSummaryOff(this.getString(R.string.pref_txt_control_only));
					cbp.setTitle(getString(R.string.pref_title_use_advanced));
					// -advancedmode

					// +customcolors
					((ColorPickerPreference) findPreference("color1"))
							.setEnabled(false);
					((ColorPickerPreference) findPreference("color1"))
							.setSummary(this
									.getString(R.string.pref_txt_control_only));
					((ColorPickerPreference) findPreference("color2"))
							.setEnabled(false);
					((ColorPickerPreference) findPreference("color2"))
							.setSummary(this
									.getString(R.string.pref_txt_control_only));
					// -customcolors

					// +backups
					cbp_bk = (CheckBoxPreference) getPreferenceScreen()
							.findPreference("app_backups_use_romname");
					cbp_bk.setEnabled(false);
					cbp_bk.setSummary(R.string.pref_txt_control_only);
					cbp.setSummaryOff(this.getString(R.string.pref_txt_control_only));

					cbp_bk2 = (CheckBoxPreference) getPreferenceScreen()
							.findPreference("app_backups_use_date");
					cbp_bk2.setSummary(R.string.pref_txt_control_only);
					cbp_bk2.setEnabled(false);
					cbp_bk2.setSummaryOff(this.getString(R.string.pref_txt_control_only));
					// -backups

					// +inapp md5 checking
					cbp_bk3 = (CheckBoxPreference) getPreferenceScreen()
							.findPreference("app_restore_checkmd5_inapp");
					cbp_bk3.setEnabled(false);
					cbp_bk3.setChecked(false);
					cbp_bk3.setSummaryOff(this.getString(R.string.pref_txt_control_only));
					// -inapp md5 checking
				}
			}
			// The second version threshold disables in-app MD5 checking regardless of licence, and
			// its summary replaces the licence message when both apply.
			if (!DeviceInfo.isVersionNewer("227.4.0")) {
				cbp_bk3 = (CheckBoxPreference) getPreferenceScreen()
						.findPreference("app_restore_checkmd5_inapp");
				cbp_bk3.setEnabled(false);
				cbp_bk3.setChecked(false);
				cbp_bk3.setSummaryOff(this
						.getString(R.string.pref_txt_version_too_low));
			}
			UpdaterUtils.setWindowTitle(this);
			// Reads the stored value, which already includes any false written by setChecked in
			// the checks above.
			if (!prefs.getBoolean("app_use_advanced_mode", false) == true) {
				// manual reboot is only offered in advanced mode
				cbp = (CheckBoxPreference) getPreferenceScreen().findPreference(
						"app_recovery_reboot_manually");
				cbp.setChecked(false);
				cbp.setSummaryOff(this.getString(R.string.pref_needs_adv_mode));
			}
		} catch (Exception e) {
			SysInterface.exitProcess();
			System.gc();
			System.exit(0);
		}
	}
}
