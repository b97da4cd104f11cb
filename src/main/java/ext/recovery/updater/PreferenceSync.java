/*
 * Keeps the app's SharedPreferences and the 4ext.prop file in the storage directory in step, in
 * both directions. A fixed table maps each preference key to a prop key, and two default tables
 * say whether a key holds a yes/no flag or a string, and what its starting value is.
 * loadPrefsFromProp copies the prop into the preferences, filling gaps with defaults and dropping
 * values of the wrong kind, then calls savePrefsToProp, which reloads the file and writes the
 * mapped preferences back. writeDefaultProp seeds a new file with colour and bitmap keys;
 * exportTheme copies theme.prop into a dated export file.
 */
package ext.recovery.updater;

import android.content.SharedPreferences;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import lib.config.props.io.PropertyStore;

public final class PreferenceSync
{
	private DataPool                    dataPool              = null;
	private SharedPreferences           prefs                 = null;
	/**
	 * Editor made once in the constructor and used by loadPrefsFromProp; savePrefsToProp makes its
	 * own local editor under the same name.
	 */
	private SharedPreferences.Editor prefsEditor             = null;
	/**
	 * Its values are the only prop keys, apart from names containing "color" or "bitmaps", that
	 * survive the cleanup passes.
	 */
	private HashMap                     prefToPropKeys        = null;
	/**
	 * Membership in this table, not the stored value, decides that a key is read and written as
	 * yes/no.
	 */
	private HashMap                     boolDefaults          = null;
	private HashMap                     stringDefaults        = null;
	/**
	 * Set only by loadPrefsFromProp and savePrefsToProp, and null until one of them has loaded the
	 * file; writePropValue and writeBoolPref need it loaded.
	 */
	private PropertyStore                              propFile              = null;
	
	public PreferenceSync(DataPool dataPool)
	{
		this.dataPool = dataPool;
		prefs         = dataPool.getPreferences();
		prefsEditor   = prefs.edit();
		// Prop keys must stay unique, because mustDropPropValue stops at the first pref key whose
		// mapping matches.
		prefToPropKeys = new HashMap();
		
		prefToPropKeys.put("ext_sdext_fs_tell",                   "fs.ext4.tune2fs.tellwhatshappening");
		prefToPropKeys.put("ext_vibrate_switch",                  "ui.haptic");
		prefToPropKeys.put("ext_usb_fat32only",                   "usb.toggle.fat32_only");
		prefToPropKeys.put("ext_usb_alwayson",                    "usb.toggle.autostart");
		prefToPropKeys.put("ext_backup_useromname",               "backups.use.romname");
		prefToPropKeys.put("ext_backup_nocache",                  "backups.partition.cache.fake");
		prefToPropKeys.put("ext_backups_dalvik_exclude",          "backups.dalvik.exclude");
		prefToPropKeys.put("ext_sdext_fs_usecustom",              "fs.ext4.tune2fs.usecustom");
		prefToPropKeys.put("ext_sdext_fs_tune2fs_command",        "fs.ext4.tune2fs.parameter_custom");
		prefToPropKeys.put("ext_system_timezone",                 "system.timezone");
		prefToPropKeys.put("ext_backups_use_tar",                 "backups.use.tar");
		prefToPropKeys.put("ext_restore_md5_enabled",             "restore.md5.enabled");
		prefToPropKeys.put("ext_backups_md5_disabled",            "backups.md5.disabled");
		prefToPropKeys.put("ext_themes_preserve",                 "themes.preserve");
		prefToPropKeys.put("ext_system_filebrowser_hide_useless", "system.filebrowser.hide_useless");
		prefToPropKeys.put("ext_ui_haptic_strength",              "ui.haptic.strength");
		prefToPropKeys.put("ext_ui_theme_location_sdcard",        "ui.theme.location.sdcard");
		prefToPropKeys.put("ext_system_tar_filevents_enabled",    "system.tar.filevents.enabled");
		prefToPropKeys.put("ext_system_device_son",               "system.device.s-on");
		prefToPropKeys.put("ext_ui_buttons_lights_brightness",    "ui.buttons.lights.brightness");
		prefToPropKeys.put("ext_system_time_use_24h",             "system.time.use_24h");
		prefToPropKeys.put("ext_backups_include_lib",             "backups.include.lib");
		prefToPropKeys.put("ext_format_include_lib",              "format.include.lib");
		
		/* initalize default values for prefs */
		boolDefaults = new HashMap();
		// Each mapped preference key must be in exactly one of these two tables: loadPrefsFromProp
		// removes the prop key of a key found in neither, and savePrefsToProp unboxes the Boolean
		// defaults, so a missing entry there throws NullPointerException.
		stringDefaults = new HashMap();
		boolDefaults.put("ext_vibrate_switch",                  true);
		boolDefaults.put("ext_usb_fat32only",                   false);
		boolDefaults.put("ext_usb_alwayson",                    false);
		boolDefaults.put("ext_sdext_fs_tell",                   false);
		boolDefaults.put("ext_backup_useromname",               true);
		boolDefaults.put("ext_backup_nocache",                  false);
		boolDefaults.put("ext_backups_dalvik_exclude",          false);
		boolDefaults.put("ext_sdext_fs_usecustom",              false);
		stringDefaults.put("ext_sdext_fs_tune2fs_command",      "");
		stringDefaults.put("ext_system_timezone",               "");
		// String defaults are kept as text, so a missing ext_ui_haptic_strength is written to the
		// prop as "25".
		stringDefaults.put("ext_ui_haptic_strength",            "25");
		boolDefaults.put("ext_backups_use_tar",                 true);
		boolDefaults.put("ext_themes_preserve",                 true);
		boolDefaults.put("ext_restore_md5_enabled",             true);
		boolDefaults.put("ext_backups_md5_disabled",            false);
		boolDefaults.put("ext_system_tar_filevents_enabled",    true);
		boolDefaults.put("ext_system_filebrowser_hide_useless", false);
		boolDefaults.put("ext_ui_theme_location_sdcard",        false);
		boolDefaults.put("ext_system_device_son",               false);
		boolDefaults.put("ext_system_time_use_24h",             true);
		stringDefaults.put("ext_ui_buttons_lights_brightness",  "90");
		boolDefaults.put("ext_backups_include_lib",             false);
		boolDefaults.put("ext_format_include_lib",              false);
	}
	
	/* converts a boolean pref to yes or no */
	private final static String yesNo(boolean entry)
	{
		return (entry ? "yes" : "no");
	}
	
	/**
	 * Stores value under the prop key mapped to prefKey, in memory only; nothing reaches disk
	 * until writeArchive runs.
	 */
	private void writePropValue(String prefKey, String value)
	{
		propFile.setProperty((String)prefToPropKeys.get(prefKey), value);
	}
	
	/**
	 * defaultValue is used only when the preference has never been set, so on a fresh install
	 * ext_vibrate_switch is written as "yes".
	 */
	private void writeBoolPref(String prefKey, boolean defaultValue)
	{
		propFile.setProperty((String)prefToPropKeys.get(prefKey), yesNo(prefs.getBoolean(prefKey, defaultValue)));
	}
	
	
	/**
	 * Returns false when theme.prop is missing or the copy fails. The export name uses the
	 * short date and medium time with every ':' (and the date's '/') turned into '_'.
	 */
	public final static boolean exportTheme()
	{
		boolean result= false;
		File theme = new File(DeviceInfo.getStorageDir() + "/theme.prop");
		if (theme.exists())
		{
			File exportDir = new File(DeviceInfo.getStorageDir() + "/export");
			if (!exportDir.exists()) exportDir.mkdirs();
			PropFileFilter propFileFilter = new PropFileFilter();
			DateFormat dateF = DateFormat.getDateInstance(DateFormat.SHORT);
			DateFormat timeF = DateFormat.getTimeInstance(DateFormat.MEDIUM);
			// Date and time are formatted separately in the device's default locale, so the exact
			// shape of the name follows that locale.
			String target = DeviceInfo.getStorageDir() + "/export"+ "/theme_" + dateF.format(new Date()).replaceAll("[:/]", "_")+ "_" + timeF.format(new Date()).replaceAll(":", "_") + ".prop";
			// The search starts from the current time, with files[0] kept as the choice when no
			// file has an earlier lastModified.
			Date oldestDate = new Date();
			long oldestFile = oldestDate.getTime();
			final File[] files = exportDir.listFiles(propFileFilter);
			// At most one file is pruned per call, and only when more than five .prop exports
			// exist, before the new one is written: with six present, the oldest goes and the new
			// export brings the count back to six.
			if (files.length > 5)
			{
				File oldestEntry = files[0];
				for (final File file : files)
				{
					if (file.lastModified() < oldestFile)
					{
						oldestFile = file.lastModified();
						oldestEntry = file;
					}
				}
				if (oldestEntry.exists()){
					oldestEntry.delete();
				}
			}
						
			try {
				// The copy is a PropertyStore load and save, not a byte copy; an IOException from
				// either step is printed and the result stays false.
				PropertyStore theme_prop = new PropertyStore(theme.getAbsolutePath());
				theme_prop.save(target);
				result = true;
			} catch (IOException e) {
				e.printStackTrace();
				result = false;
			}
		}
		return result;
	}
	
	/**
	 * Builds a prop holding only colour, bitmap and force settings and writes it as 4ext.prop;
	 * savePrefsToProp takes color.custom.sdcard.force as the sign of a usable file, so that key
	 * has to stay here. The mapped preference keys are left out and are added later by the load
	 * and save passes.
	 */
	public final static void writeDefaultProp()
	{
		PropertyStore propFile = new PropertyStore();
		propFile.setProperty("bitmaps.usericons.sdcard.force", "no");
		propFile.setProperty("color.custom.sdcard.force",	"no");
		
		propFile.setProperty("bitmaps.usericons.location",	"'/sdcard/4ext/icons'");
		
		/* menu color */
		propFile.setProperty("menu.color.green",		"254");
		propFile.setProperty("menu.color.selection",	"250");
		propFile.setProperty("menu.color.blue",		"255");
		propFile.setProperty("menu.color.red",		"1");
		propFile.setProperty("menu.color.alpha",		"250");
		/* selector color */
		propFile.setProperty("selector.color.green",     	"254");
		propFile.setProperty("selector.color.selection", 	"250");
		propFile.setProperty("selector.color.blue",      	"254");
		propFile.setProperty("selector.color.red",       	"1");
		propFile.setProperty("selector.color.alpha",     	"250");
		/* text color */
		propFile.setProperty("text.color.red",		"0");
		propFile.setProperty("text.color.green",      "254");
		propFile.setProperty("text.color.blue",       "254");
		propFile.setProperty("text.color.alpha",      "254");
		/* header color */
		propFile.setProperty("header.color.blue",     "254");
		propFile.setProperty("header.color.red",      "0");
		propFile.setProperty("header.color.alpha",    "254");
		propFile.setProperty("header.color.green",    "254");
		
		// The storage directory is created first so writeArchive has a folder to write into.
		File folder = new File(DeviceInfo.getStorageDir());
		if (!folder.exists())
		{
			folder.mkdirs();
		}
		UpdaterUtils.writeArchive(propFile, DeviceInfo.getStorageDir() + "/4ext.prop");
	}
	
	/* checks the stored value of a prop key against the kind of its default       */
	/* returns true if the value has to be removed from the prop; unknown keys too */
	private boolean mustDropPropValue(String propKey, String value)
	{
		boolean result = false;
		String pKey = "";
		
		if (propKey == null)
			return false;
		
		if (prefToPropKeys.containsValue(propKey))
		{
			// Leaves pKey as the preference key whose prop key equals propKey; the containsValue
			// check above guarantees the loop stops on a match.
			Iterator mapIt = prefToPropKeys.entrySet().iterator();
			while (mapIt.hasNext())
			{
				Map.Entry mEntry = (Map.Entry) mapIt.next();
				pKey = (String)mEntry.getKey();
				if (((String)mEntry.getValue()).equals(propKey))
					break;
			}
			
			// Boolean keys keep only yes or no, in any letter case: "YES" and "No" stay, while
			// "true" or "1" are dropped.
			if (boolDefaults.containsKey(pKey))
			{
				if (!value.toLowerCase(Locale.US).equals("yes") && !value.toLowerCase(Locale.US).equals("no"))								
					result = true;
				else
					result = false;
				
			}
			else
			{
				// A string value is dropped only when it equals one of the string default texts
				// and is neither empty nor wrapped in single quotes; other text, such as "-c 20",
				// is kept.
				if (stringDefaults.containsValue(value))
				{
					if (value.equals(""))
						result = false;
					else if (value.matches("'.+'"))
						result = false;
					else
						result = true;
				}
				else
				{
					result = false;
				}
			}						
		}
		else
		{
			result = true;
		}
		
		return result;
	}
	
	
	/**
	 * Returns true once the preferences were filled and savePrefsToProp was called, whatever that
	 * call returned; false when storage is not mounted, the directory cannot be made, the prop
	 * still cannot be loaded, or any exception is thrown on the way.
	 */
	public final boolean loadPrefsFromProp()
	{
		boolean result = false;
		String key;
		String pKey;
		String pDef;
		
		// if external storage isn't mounted or not exist, we can't load a prop
		if (!DeviceInfo.isExternalStorageMounted())
			return false;
		// load prop or create a new default prop
		propFile = UpdaterUtils.loadArchive(DeviceInfo.getStorageDir() + "/4ext.prop");
		// With no readable prop a default one is written and loaded again, and the cleanup pass is
		// skipped because that file holds only colour, bitmap and force keys.
		if (propFile == null) {
			File folder = new File(DeviceInfo.getStorageDir());
			if (!folder.exists()) {
				if (folder.mkdirs()) {
					writeDefaultProp();
				}
				else {
					return false; //external storage failure?!
				}
			}
			else {
				writeDefaultProp();
			}
			propFile = UpdaterUtils.loadArchive(DeviceInfo.getStorageDir() + "/4ext.prop");
		}
		else {
			// clean up our prop and delete old keys
			Iterator keyIt = propFile.keys();
			// Removes every key that is neither a mapped prop key nor has "color" or "bitmaps" in
			// its name: a stale "old.setting" goes, while "menu.color.red" stays.
			while (keyIt.hasNext())
			{
				key = (String) keyIt.next();
				if (!prefToPropKeys.containsValue(key) && !key.contains("color") && !key.contains("bitmaps"))
				{
					propFile.remove(key);
				}
			}
		}
		
		// propFile is still null here if the reload after writeDefaultProp failed, and then false
		// is returned.
		if (propFile != null)
		{
			try {				
				Iterator mIt = prefToPropKeys.entrySet().iterator();
				while (mIt.hasNext())
				{
					Map.Entry mapElem = (Map.Entry) mIt.next();
					pKey  = (String)mapElem.getKey();
					pDef = (String)mapElem.getValue();
					// check if the prop contains this key, if not add it
					if (propFile.getProperty(pDef) == null)
					{
						// A missing key gets its default: a Boolean default becomes "yes" or "no",
						// and a string default goes in as its text.
						if (boolDefaults.containsKey(pKey))
							propFile.setProperty(pDef, yesNo((Boolean)boolDefaults.get(pKey)));
						else
							propFile.setProperty(pDef, (String)stringDefaults.get(pKey));
					}
					else
					{
						// check if the prop value has to be dropped
						if (mustDropPropValue(pDef, propFile.getProperty(pDef)))
						{
							// delete key from prop, we will update it later...
							propFile.remove(pDef); 
						}
					}
					// check if the content of the prop is a boolean or a String and treat it as such
					if (boolDefaults.containsKey(pKey))
					{
						// True only when the value contains "yes" in any letter case. A null value
						// gives false.
						prefsEditor.putBoolean(pKey, (propFile.getProperty(pDef) != null && propFile.getProperty(pDef).toLowerCase(Locale.US).contains("yes")));
					}
					else if (stringDefaults.containsKey(pKey))
					{
						// If the value was dropped above, getProperty gives null here and the
						// preference is set to null.
						prefsEditor.putString(pKey, propFile.getProperty(pDef));
					}
					else
					{
						// this should never happen!
						propFile.remove(pDef);
					}
				}
				// commit everything what we have changed above
				prefsEditor.commit();
				
				// The timezone flag follows the stored timezone text: a value longer than two
				// characters, such as "UTC", sets ext_system_timezone_set, while "" leaves it
				// unchanged.
				if (DeviceInfo.isSystemInfoLoaded())
				{
					// Taken as plain booleans, this is the same as hasValidVersion() and
					// isVersionNewer("1003.4.0") both being true; any other case with system info
					// loaded clears both the timezone and its flag.
					if ((DeviceInfo.isVersionNewer("1003.4.0") || !DeviceInfo.hasValidVersion()) && DeviceInfo.hasValidVersion())
					{
						if (prefs.getString("ext_system_timezone", null) != null && prefs.getString("ext_system_timezone", " ").length() > 2)
						{							
							prefsEditor.putBoolean("ext_system_timezone_set", true);
							prefsEditor.commit();
						}
					}
					else
					{
						prefsEditor.putString("ext_system_timezone", "");
						prefsEditor.putBoolean("ext_system_timezone_set", false);
						prefsEditor.commit();						
					}
				}
				else
				{
					if (prefs.getString("ext_system_timezone", null) != null && prefs.getString("ext_system_timezone", " ").length() > 2)
					{							
						prefsEditor.putBoolean("ext_system_timezone_set", true);
						prefsEditor.commit();
					}
				}
				// savePrefsToProp reloads 4ext.prop from disk, so the defaults added to and values
				// removed from propFile above are not saved as such; they reach the file only
				// through the preference values committed here.
				savePrefsToProp();
				return true;
			} catch (Exception e) {
			}
		}
		// Reached only on a failure path, with result still false.
		return result;
	}
	
	
	/**
	 * Reloads the prop from disk instead of reusing propFile. A prop for which
	 * hasKey("color.custom.sdcard.force") is false is replaced with writeDefaultProp output.
	 */
	public final boolean savePrefsToProp()
	{
		boolean result = false;
		File folder;
		
		if (!DeviceInfo.isExternalStorageMounted())
			return false;
		
		folder = new File(DeviceInfo.getStorageDir());
		if (!folder.exists())
		{
			folder.mkdirs();
		}
		
		propFile = UpdaterUtils.loadArchive(DeviceInfo.getStorageDir() + "/4ext.prop");
		if (propFile != null && propFile.hasKey("color.custom.sdcard.force"))
		{
			//nothing to do here, we already got a prop
		}
		else
		{
			// add default settings to a new prop
			folder = new File(DeviceInfo.getStorageDir());
			if (!folder.exists())
			{
				if (!folder.mkdirs())
				{
					return false; //external storage failure?!
				}
			}
			writeDefaultProp();
			propFile = UpdaterUtils.loadArchive(DeviceInfo.getStorageDir() + "/4ext.prop");
		}
		
		// some sanitation and removing old keys
		if (propFile != null) {
			// Same cleanup as in loadPrefsFromProp, run again because the file was just reloaded
			// from disk.
			Iterator keyIt = propFile.keys();
			while (keyIt.hasNext())
			{
				// clean up old value
				String key = (String) keyIt.next();
				if (!prefToPropKeys.containsValue(key) && !key.contains("color") && !key.contains("bitmaps"))
				{
					propFile.remove(key);
				}
			}
			// write prefs to prop
			SharedPreferences.Editor prefsEditor = prefs.edit();
			
			// allow to use a empty timezone
			if (!prefs.getBoolean("ext_system_timezone_set", false))
			{
				// Without the timezone flag the stored timezone is cleared first, so a stored
				// "UTC" is written to the prop as "".
				prefsEditor.putString("ext_system_timezone", "");
				prefsEditor.commit();
			}
			writePropValue("ext_system_timezone", prefs.getString("ext_system_timezone", (String)stringDefaults.get("ext_system_timezone")));
		
			// Each flag is read from the preferences, falling back to its boolDefaults entry, and
			// written to the prop as yes or no.
			writeBoolPref("ext_system_time_use_24h",             (Boolean)boolDefaults.get("ext_system_time_use_24h"));
			writeBoolPref("ext_vibrate_switch",                  (Boolean)boolDefaults.get("ext_vibrate_switch"));
			writeBoolPref("ext_usb_fat32only",                   (Boolean)boolDefaults.get("ext_usb_fat32only"));
			writeBoolPref("ext_usb_alwayson",                    (Boolean)boolDefaults.get("ext_usb_alwayson"));
			writeBoolPref("ext_backups_use_tar",                 (Boolean)boolDefaults.get("ext_backups_use_tar"));
			writeBoolPref("ext_themes_preserve",                 (Boolean)boolDefaults.get("ext_themes_preserve"));
			writeBoolPref("ext_ui_theme_location_sdcard",        (Boolean)boolDefaults.get("ext_ui_theme_location_sdcard"));
			writeBoolPref("ext_restore_md5_enabled",             (Boolean)boolDefaults.get("ext_restore_md5_enabled"));
			writeBoolPref("ext_backups_md5_disabled",            (Boolean)boolDefaults.get("ext_backups_md5_disabled"));
			writeBoolPref("ext_system_tar_filevents_enabled",    (Boolean)boolDefaults.get("ext_system_tar_filevents_enabled"));
			writeBoolPref("ext_system_filebrowser_hide_useless", (Boolean)boolDefaults.get("ext_system_filebrowser_hide_useless"));
			writePropValue("ext_ui_buttons_lights_brightness",   prefs.getString("ext_ui_buttons_lights_brightness", (String)stringDefaults.get("ext_ui_buttons_lights_brightness")));
			writeBoolPref("ext_sdext_fs_tell",                   (Boolean)boolDefaults.get("ext_sdext_fs_tell"));
			writeBoolPref("ext_backup_useromname",               (Boolean)boolDefaults.get("ext_backup_useromname"));
			writeBoolPref("ext_backup_nocache",                  (Boolean)boolDefaults.get("ext_backup_nocache"));
			writeBoolPref("ext_backups_dalvik_exclude",          (Boolean)boolDefaults.get("ext_backups_dalvik_exclude"));
			writeBoolPref("ext_sdext_fs_usecustom",              (Boolean)boolDefaults.get("ext_sdext_fs_usecustom"));
			writeBoolPref("ext_system_device_son",               (Boolean)boolDefaults.get("ext_system_device_son"));
			// The two lib flags are written only when device info is loaded, the codename is
			// longer than one character, the system_lib attribute is not "false", the version is
			// newer than 1005.2.0 and the build is "0" or at least 43; otherwise their keys keep
			// whatever the reloaded file held.
			if (DeviceInfo.isSystemInfoLoaded() && DeviceInfo.getDeviceCodename() != null && DeviceInfo.getDeviceCodename().length() > 1 && !DeviceInfo.getDeviceAttribute("system_lib").equals("false") && DeviceInfo.isVersionNewer("1005.2.0") && (DeviceInfo.getExtBuild().equals("0") || DeviceInfo.isBuildAtLeast("43")))
			{
				writeBoolPref("ext_backups_include_lib",             (Boolean)boolDefaults.get("ext_backups_include_lib"));
				writeBoolPref("ext_format_include_lib",             (Boolean)boolDefaults.get("ext_format_include_lib"));
			}
			
			// Strips every single and double quote from the stored command and commits the result,
			// so "'-c 20'" is saved back as "-c 20".
			if (prefs.getString("ext_sdext_fs_tune2fs_command", "''").contains("'") || prefs.getString("ext_sdext_fs_tune2fs_command", "''").contains("\"") )
			{
				prefsEditor.putString("ext_sdext_fs_tune2fs_command",   prefs.getString("ext_sdext_fs_tune2fs_command", "''").replaceAll("['\"]", ""));
				prefsEditor.commit();
			}
			
			// A command of two characters or fewer counts as empty: custom tuning is switched off
			// in both the preferences and the prop, and the command key keeps its loaded value.
			String tunecmd = prefs.getString("ext_sdext_fs_tune2fs_command", "");
			if (tunecmd.length() > 2)
			{					
				tunecmd = tunecmd.replaceAll("\"", "");
				// The command leaves this block wrapped in single quotes: with the quotes stripped
				// above, "-c 20" reaches the unquoted branch below and becomes "'-c 20'".
				if (!tunecmd.matches("^'.+'$") && tunecmd.contains("'"))
				{
					if (tunecmd.matches("^'.+[^']$"))
					{
						tunecmd = tunecmd + "'";
					}
					else if (tunecmd.matches("^[^'].+'$"))
					{
						tunecmd = tunecmd + "'" + tunecmd;
					}
					else
					{
						tunecmd = "";
					}
				}
				else if (tunecmd.matches("^[^'].+[^']$"))
				{
					tunecmd = "'" + tunecmd + "'";
				}
				else if (!tunecmd.matches("^'.+'$"))
				{
					tunecmd = "";
				}
				
				if (tunecmd.length() < 3)
				{
					/**Force disable writing custom tune2fs parameter, if something went wrong. Should prevent wrong parameters is written*/
					writeBoolPref("ext_sdext_fs_usecustom",                   false);
					prefsEditor.putBoolean("ext_sdext_fs_usecustom",   false);
					prefsEditor.commit();
				}
				writePropValue("ext_sdext_fs_tune2fs_command", tunecmd);
			}
			else
			{
				// The preference is committed before writeBoolPref reads it, so the prop receives
				// "no".
				prefsEditor.putBoolean("ext_sdext_fs_usecustom",   false);
				prefsEditor.commit();
				writeBoolPref("ext_sdext_fs_usecustom",                   false);
			}
			
			writePropValue("ext_ui_haptic_strength", prefs.getString("ext_ui_haptic_strength", (String)stringDefaults.get("ext_ui_haptic_strength")));
			
			// Only this path writes to disk, saving the whole propFile, including the colour and
			// bitmap keys kept by the cleanup.
			UpdaterUtils.writeArchive(propFile, DeviceInfo.getStorageDir() + "/4ext.prop");
			
			result = true;
		}
		return result;
	}
}
