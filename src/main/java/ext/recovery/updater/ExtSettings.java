/*
 * A settings screen whose first creation, while the class stays loaded, loads preferences from
 * properties and mirrors two string preferences into int keys for seek bars. Each creation then
 * disables or annotates preferences from DeviceInfo attributes, version checks and advanced mode.
 * On destroy and on saving state, the ints are copied back into the string keys and the
 * preferences are written back to properties. Progress reports from the haptic seek bar become
 * vibrations.
 */
package ext.recovery.updater;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.widget.ListView;

import java.util.TimeZone;

public class ExtSettings extends PreferenceActivity implements ProgressCallback {
	/**
	 * Static, so the properties are loaded only in the first onCreate while the class is loaded,
	 * and onDestroy can reach it after any creation.
	 */
	private static PreferenceSync settingsManager = null;
	private static DataPool dataPool = null;
	/**
	 * Reassigned on every onCreate from the application's DataPool.
	 */
	static SharedPreferences prefs = null;
	
	@Override
	public final void onProgress(int progress) {
		// The vibration lasts twice the progress in milliseconds, so progress 28 vibrates for 56
		// ms.
		Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		int factor = progress * 2;
		vibrator.vibrate(factor);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UpdaterUtils.applyActivityLanguage(this);
		dataPool = (DataPool) getApplication();
		prefs = dataPool.getPreferences();
		// Only for the first creation. The string values are copied to the int keys that the two
		// seek bars use, so "28" becomes 28.
		if (settingsManager == null) {
			settingsManager = new PreferenceSync((DataPool) getApplication());
			settingsManager.loadPrefsFromProp();
			SharedPreferences.Editor edit = prefs.edit();
			try {
				int hStrength = Integer.parseInt(prefs.getString("ext_ui_haptic_strength", "28"));
				edit.putInt("ext_ui_haptic_strength_int", hStrength);
				int btnLights = Integer.parseInt(prefs.getString("ext_ui_buttons_lights_brightness", "80"));
				edit.putInt("ext_ui_buttonlights_int", btnLights);
				edit.commit();
			} catch (Exception e) {
				edit.putString("ext_ui_buttons_lights_brightness", "80");
				edit.putInt("ext_ui_buttonlights_int", 80);
				edit.putString("ext_ui_haptic_strength", "28");
				edit.putInt("ext_ui_haptic_strength_int", 28);
				edit.commit();
			}
		}
		try {
			// If the layout cannot be loaded, the error is logged and the activity is asked to
			// finish.
			addPreferencesFromResource(R.xml.ext);
		} catch (Exception e) {
			e.printStackTrace();
			finish();
		}
		UpdaterUtils.setWindowTitle(this);
		// List view tweaks are optional. A cache colour hint of 0 is transparent, and failures
		// here are ignored.
		try {
			ListView lv = getListView();
			lv.setTextFilterEnabled(true);
			lv.setCacheColorHint(0);
		} catch (Exception e) {

		}
		// One editor is reused for all timezone writes below.
		SharedPreferences.Editor edit = prefs.edit();
		SeekBarPreference btnLights = (SeekBarPreference) getPreferenceScreen().findPreference(
				"ext_ui_buttonlights_int");
		// A device attribute of "false" disables the brightness bar first. Otherwise it is
		// disabled unless the version is both valid and newer than 1005.0.1.
		if ("false".equals(DeviceInfo.getDeviceAttribute("button_lights_config"))) {
			btnLights.setSummary(R.string.pref_txt_device_incompatible);
			btnLights.setEnabled(false);
		} else if (!(DeviceInfo.isVersionNewer("1005.0.1") && DeviceInfo.hasValidVersion())) {
			btnLights.setSummary(R.string.pref_txt_version_too_low);
			btnLights.setEnabled(false);
		}
		// Same two-step check as the brightness bar, but the checkbox is also forced off.
		if ("false".equals(DeviceInfo.getDeviceAttribute("son"))) {
			final CheckBoxPreference prefBox = (CheckBoxPreference) getPreferenceScreen().findPreference(
					"ext_system_device_son");
			prefBox.setChecked(false);
			prefBox.setSummaryOff(R.string.pref_txt_device_incompatible);
			prefBox.setEnabled(false);
		} else if (!(DeviceInfo.isVersionNewer("1005.0.1") && DeviceInfo.hasValidVersion())) {
			final CheckBoxPreference prefBox = (CheckBoxPreference) getPreferenceScreen().findPreference(
					"ext_system_device_son");
			prefBox.setChecked(false);
			prefBox.setSummaryOff(R.string.pref_txt_version_too_low);
			prefBox.setEnabled(false);
		}
		// When this check fails, 24-hour time is forced on and disabling MD5 is forced off, and
		// both are locked. Only when it passes does the MD5-disable box get a listener.
		if (!DeviceInfo.isUpdateAvailable("1005.2.0", "58")) {
			final CheckBoxPreference enableTzCheck = (CheckBoxPreference) getPreferenceScreen().findPreference(
					"ext_system_time_use_24h");
			enableTzCheck.setChecked(true);
			enableTzCheck.setEnabled(false);
			enableTzCheck.setSummary(R.string.pref_txt_version_too_low);
			final CheckBoxPreference disableMd5ChecK = (CheckBoxPreference) getPreferenceScreen().findPreference(
					"ext_backups_md5_disabled");
			disableMd5ChecK.setChecked(false);
			disableMd5ChecK.setEnabled(false);
			disableMd5ChecK.setSummaryOff(R.string.pref_txt_version_too_low);
		} else {
			CheckBoxPreference disableMd5Check = (CheckBoxPreference) getPreferenceScreen().findPreference(
					"ext_backups_md5_disabled");
			disableMd5Check.setOnPreferenceChangeListener(new RestoreMd5PrefListener(this));
		}
		// The listener is attached in every case, though later checks may disable the box.
		CheckBoxPreference enableCheck = (CheckBoxPreference) getPreferenceScreen().findPreference(
				"ext_restore_md5_enabled");
		enableCheck.setOnPreferenceChangeListener(new AppMd5PrefListener(this));
		
		TimeZone tz = TimeZone.getDefault();
		final CheckBoxPreference setTz = (CheckBoxPreference) getPreferenceScreen().findPreference(
				"ext_system_timezone_set");
		// The timezone flag is derived from the stored zone's length. The default " " has length
		// 1, so it gives false, while a stored "UTC" has length 3, so it gives true.
		if (DeviceInfo.isVersionNewer("1003.4.0") && DeviceInfo.hasValidVersion()) {
			if (prefs.getString("ext_system_timezone", " ").length() > 2) {
				edit.putBoolean("ext_system_timezone_set", true);
			} else {
				edit.putBoolean("ext_system_timezone_set", false);
			}
			edit.commit();
			if (prefs.getString("ext_system_timezone", null) == null
					&& prefs.getBoolean("ext_system_timezone_set", false)) {
				edit.putString("ext_system_timezone", tz.getID());
				edit.commit();
			}
			// The stored zone appears in the summary and title, with the device default zone's ID
			// as fallback.
			if (prefs.getBoolean("ext_system_timezone_set", false)) {
				setTz.setSummary(getString(R.string.pref_txt_ext_system_timezone_set_checked1) + "\n"
						+ prefs.getString("ext_system_timezone", tz.getID()) + "\n"
						+ getString(R.string.pref_txt_ext_system_timezone_set_checked2));
				setTz.setTitle(getString(R.string.pref_title_ext_system_timezone_set) + ": "
						+ prefs.getString("ext_system_timezone", tz.getID()));
			} else {
				setTz.setSummary(getString(R.string.pref_txt_ext_system_timezone_set_unchecked));
			}
			setTz.setOnPreferenceChangeListener(new TimezonePrefListener(this, setTz));
		} else {
			// On older or invalid versions, the stored zone is cleared to an empty string and the
			// option is locked off.
			edit.putString("ext_system_timezone", "");
			edit.commit();
			setTz.setSummary(getString(R.string.pref_txt_ext_system_timezone_set_unchecked));
			setTz.setEnabled(false);
			setTz.setChecked(false);
			setTz.setSummaryOff(getString(R.string.pref_txt_version_too_low));
			setTz.setTitle(getString(R.string.pref_title_ext_system_timezone_set));
		}
		
		SeekBarPreference hStrength = (SeekBarPreference) getPreferenceScreen().findPreference(
				"ext_ui_haptic_strength_int");
		// Hands the seek bar this activity, which implements ProgressCallback. onResume repeats
		// this on every resume.
		hStrength.setActivity(this);
		try {
			// Unless the device attribute is "false", both lib-inclusion boxes are locked off if
			// the build is below 43 or the version is not newer than 1005.2.0. Exceptions are only
			// logged.
			if (!"false".equals(DeviceInfo.getDeviceAttribute("system_lib"))) {
				if (!(DeviceInfo.isBuildAtLeast("43") && (DeviceInfo.isVersionNewer("1005.2.0")))) {
					final CheckBoxPreference include = (CheckBoxPreference) getPreferenceScreen().findPreference(
							"ext_backups_include_lib");
					include.setEnabled(false);
					include.setChecked(false);
					include.setSummaryOff(getString(R.string.pref_txt_version_too_low));
					final CheckBoxPreference include2 = (CheckBoxPreference) getPreferenceScreen().findPreference(
							"ext_format_include_lib");
					include2.setEnabled(false);
					include2.setChecked(false);
					include2.setSummaryOff(getString(R.string.pref_txt_version_too_low));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		PreferenceCategory deviceSettings = (PreferenceCategory) getPreferenceScreen().findPreference(
				"ext_device_settings");
		// The whole device category is removed from the screen when SysInterface reports no eMMC
		// library.
		if (!SysInterface.emmcLibFound) {
			getPreferenceScreen().removePreference(deviceSettings);
		}
		// True when the version is invalid, or valid but not newer than 1003.4.0, which is the
		// same as not (newer and valid).
		if ((!DeviceInfo.isVersionNewer("1003.4.0") && DeviceInfo.hasValidVersion() || !DeviceInfo.hasValidVersion())) {
			final CheckBoxPreference disable = (CheckBoxPreference) getPreferenceScreen().findPreference(
					"ext_backup_nocache");
			disable.setEnabled(false);
			disable.setChecked(false);
			disable.setSummaryOff(getString(R.string.pref_txt_version_too_low));
			final CheckBoxPreference disableCacheInclusion = (CheckBoxPreference) getPreferenceScreen()
					.findPreference("ext_backups_dalvik_exclude");
			disableCacheInclusion.setEnabled(false);
			disableCacheInclusion.setChecked(false);
			disableCacheInclusion.setSummaryOff(getString(R.string.pref_txt_version_too_low));
			final CheckBoxPreference disableLazy = (CheckBoxPreference) getPreferenceScreen().findPreference(
					"ext_system_filebrowser_hide_useless");
			disableLazy.setEnabled(false);
			disableLazy.setChecked(false);
			disableLazy.setSummaryOff(getString(R.string.pref_txt_version_too_low));
			final CheckBoxPreference myParts = (CheckBoxPreference) getPreferenceScreen().findPreference(
					"ext_sdext_fs_usecustom");
			myParts.setEnabled(false);
			myParts.setChecked(false);
			myParts.setSummaryOff(getString(R.string.pref_txt_version_too_low));
			final EditTextPreference myPartsCmd = (EditTextPreference) getPreferenceScreen().findPreference(
					"ext_sdext_fs_tune2fs_command");
			myPartsCmd.setEnabled(false);
			final CheckBoxPreference scanPart = (CheckBoxPreference) getPreferenceScreen().findPreference(
					"ext_sdext_fs_tell");
			scanPart.setEnabled(false);
			scanPart.setSummaryOff(getString(R.string.pref_txt_version_too_low));
			scanPart.setChecked(false);
			// The haptic bar is also disabled here, with its view greyed out.
			hStrength.setSummary(getString(R.string.pref_txt_version_too_low));
			hStrength.setShouldDisableView(true);
			hStrength.setEnabled(false);
			final CheckBoxPreference themesLoc = (CheckBoxPreference) getPreferenceScreen().findPreference(
					"ext_ui_theme_location_sdcard");
			themesLoc.setEnabled(false);
			themesLoc.setSummaryOff(getString(R.string.pref_txt_version_too_low));
			themesLoc.setChecked(false);
		} else {
			// On recent versions, four options stay locked until advanced mode is on, with a
			// summary saying so.
			if (!(prefs.getBoolean("app_use_advanced_mode", false))) {
				final CheckBoxPreference restoreMd5 = (CheckBoxPreference) getPreferenceScreen().findPreference(
						"ext_restore_md5_enabled");
				restoreMd5.setEnabled(false);
				restoreMd5.setSummary(getString(R.string.pref_needs_adv_mode));
				final CheckBoxPreference myParts = (CheckBoxPreference) getPreferenceScreen().findPreference(
						"ext_sdext_fs_usecustom");
				myParts.setEnabled(false);
				myParts.setSummary(getString(R.string.pref_needs_adv_mode));
				final EditTextPreference myPartsCmd = (EditTextPreference) getPreferenceScreen().findPreference(
						"ext_sdext_fs_tune2fs_command");
				myPartsCmd.setEnabled(false);
				myParts.setSummary(getString(R.string.pref_needs_adv_mode));
				final CheckBoxPreference disableMd5 = (CheckBoxPreference) getPreferenceScreen().findPreference(
						"ext_backups_md5_disabled");
				disableMd5.setChecked(false);
				disableMd5.setEnabled(false);
				disableMd5.setSummary(getString(R.string.pref_needs_adv_mode));
			}
		}
		// When isVersionNewer is false for 226.0.0, vibration is forced on, and USB always-on and
		// tar backups are forced off.
		if (!DeviceInfo.isVersionNewer("226.0.0")) {
			final CheckBoxPreference vibCheck = (CheckBoxPreference) getPreferenceScreen().findPreference(
					"ext_vibrate_switch");
			vibCheck.setEnabled(false);
			vibCheck.setChecked(true);
			vibCheck.setSummaryOff(getString(R.string.pref_txt_version_too_low));

			final CheckBoxPreference usbAlwaysCheck = (CheckBoxPreference) getPreferenceScreen().findPreference(
					"ext_usb_alwayson");
			usbAlwaysCheck.setEnabled(false);
			usbAlwaysCheck.setChecked(false);
			usbAlwaysCheck.setSummaryOff(getString(R.string.pref_txt_version_too_low));

			final CheckBoxPreference useTarCheck = (CheckBoxPreference) getPreferenceScreen().findPreference(
					"ext_backups_use_tar");
			useTarCheck.setEnabled(false);
			useTarCheck.setChecked(false);
			useTarCheck.setSummaryOff(getString(R.string.pref_txt_version_too_low));
		}
		// String.valueOf turns a null codename into "null", so contains never throws here.
		if (String.valueOf(DeviceInfo.getDeviceCodename()).contains("bravo") || String.valueOf(DeviceInfo.getDeviceCodename()).contains("mahimahi")) {
			final CheckBoxPreference useTarCheck = (CheckBoxPreference) getPreferenceScreen().findPreference(
					"ext_backups_use_tar");
			useTarCheck.setEnabled(false);
			useTarCheck.setChecked(false);
			useTarCheck.setSummaryOff(getString(R.string.pref_txt_setting_unsupported_for_device));
		}
		// Restore MD5 and theme preservation are locked for versions not newer than 227.1.0,
		// keeping their checked state.
		if (!DeviceInfo.isVersionNewer("227.1.0")) {
			final CheckBoxPreference restoreMd5 = (CheckBoxPreference) getPreferenceScreen().findPreference(
					"ext_restore_md5_enabled");
			restoreMd5.setEnabled(false);
			restoreMd5.setSummaryOff(getString(R.string.pref_txt_version_too_low));
			final CheckBoxPreference preserveThemes = (CheckBoxPreference) getPreferenceScreen().findPreference(
					"ext_themes_preserve");
			preserveThemes.setEnabled(false);
			preserveThemes.setSummaryOff(getString(R.string.pref_txt_version_too_low));
		}
		// Below 227.4.0, file events are forced on and locked.
		if (!DeviceInfo.isVersionNewer("227.4.0")) {
			final CheckBoxPreference enableFileEvents = (CheckBoxPreference) getPreferenceScreen().findPreference(
					"ext_system_tar_filevents_enabled");
			enableFileEvents.setEnabled(false);
			enableFileEvents.setChecked(true);
			enableFileEvents.setSummaryOff(getString(R.string.pref_txt_version_too_low));
		}
		// Runs after the block above, so for any valid version file events end unchecked with the
		// touch-incompatible summary, even if they were just forced on.
		if (DeviceInfo.hasValidVersion()) {
			final CheckBoxPreference enableFileEvents = (CheckBoxPreference) getPreferenceScreen().findPreference(
					"ext_system_tar_filevents_enabled");
			enableFileEvents.setEnabled(false);
			enableFileEvents.setChecked(false);
			enableFileEvents.setSummaryOff(getString(R.string.pref_txt_touch_incompatible));
		}
	}

	@Override
	protected void onDestroy() {
		// Copies the seek bar ints back into the string keys before saving to properties. The
		// defaults here are 90 for brightness and 28 for haptic.
		int brightness = prefs.getInt("ext_ui_buttonlights_int", 90);
		SharedPreferences.Editor edit = prefs.edit();
		int haptic = prefs.getInt("ext_ui_haptic_strength_int", 28);
		edit.putString("ext_ui_haptic_strength", String.valueOf(haptic));
		edit.putString("ext_ui_buttons_lights_brightness", String.valueOf(brightness));
		edit.commit();
		// settingsManager is static, so the first creation has already set it.
		settingsManager.savePrefsToProp();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The preference screen keeps its preferences across resume, so only the activity link is
		// refreshed.
		SeekBarPreference haptic = (SeekBarPreference) getPreferenceScreen().findPreference(
				"ext_ui_haptic_strength_int");
		haptic.setActivity(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Same write-back as onDestroy, so the string keys and properties match the bars before
		// the state is saved.
		int brightness = prefs.getInt("ext_ui_buttonlights_int", 90);
		SharedPreferences.Editor edit = prefs.edit();
		int haptic = prefs.getInt("ext_ui_haptic_strength_int", 28);
		edit.putString("ext_ui_haptic_strength", String.valueOf(haptic));
		edit.putString("ext_ui_buttons_lights_brightness", String.valueOf(brightness));
		edit.commit();
		settingsManager.savePrefsToProp();
		super.onSaveInstanceState(outState);
	}
}
