/*
 * Reads and writes the colour and icon settings of a theme kept in a 4ext.prop file, and copies,
 * locates and deletes theme directories. The two constructors fill static fields shared by every
 * static method, so one of them has to run before any other call, and only the DeviceInfo
 * constructor sets the SD card theme path. The colour writers put red, green, blue and alpha keys
 * either into one given file or into up to three candidate files: theme1, theme2 and the storage
 * directory. The colour getters read from the first of those three candidates that isThemeValid
 * accepts. isThemeValid gates both reads and writes, and it can regenerate the storage directory
 * copy through PreferenceSync.
 */
package ext.recovery.updater;

import android.content.Context;
import android.graphics.Color;

import java.io.File;
import java.util.ArrayList;

import lib.config.props.io.PropertyStore;

public final class ThemeManager {
	
	/**
	 * Stays null until the DeviceInfo constructor runs. extractTheme with the SD card preference,
	 * ensureThemeLocation and deleteAllThemeDirs all build paths from it.
	 */
	private static String sdThemePath = null;
	private static DeviceInfo deviceInfo;
	/**
	 * Static and shared by every static method below, which call getString on it, so a constructor
	 * must have run first. Each later construction replaces it for all callers.
	 */
	private static Context context;
	
	/**
	 * Takes the device info and the context from the pool. sdThemePath is left as it was, so it
	 * stays null if the DeviceInfo constructor has never run.
	 */
	public ThemeManager(DataPool dataPool) {
		deviceInfo = dataPool.getDeviceInfo();
		context = dataPool.getApplicationContext();
	}
	
	/**
	 * Fetches the context from the data pool that DeviceInfo exposes, and builds the SD card theme
	 * path as the storage directory plus the location_theme_sd string.
	 */
	public ThemeManager(DeviceInfo clDeviceInfo) {
		deviceInfo = clDeviceInfo;
		context = DeviceInfo.getDataPool().getApplicationContext();
		sdThemePath = DeviceInfo.getStorageDir() + "/" + context.getString(R.string.location_theme_sd);
	}
	
	/*
	 * Theme functions
	 */
	
	public static boolean extractTheme(final String themeLocation) {
		// Copies the entries under themeLocation into the theme directory: theme1 by default, or
		// the SD card theme path when the ext_ui_theme_location_sdcard preference is true. Returns
		// false when copyFiles reports failure or when any step throws.
		File checkDir;
		
		try {
			String extractPath = context.getString(R.string.location_theme1);
			// Casting the application context to DataPool requires the application object to be a
			// DataPool. A ClassCastException here lands in the catch and yields false.
			if (((DataPool) context.getApplicationContext()).getPreferences().getBoolean("ext_ui_theme_location_sdcard", false)) {
				extractPath = sdThemePath;
			}
			
			checkDir = new File(extractPath);
			if (!checkDir.exists()) {
				checkDir.mkdirs();
			}
			
			// A plain substring test, so any path containing system triggers the remount, not just
			// one under /system. The same test after the copy restores read-only.
			if (extractPath.contains("system")) {
				SysInterface.remountSystemRw();
			}

			SysInterface.chmod(extractPath, "777");
			boolean extract = SysInterface.copyFiles(themeLocation + "/*", extractPath);
			if (extractPath.contains("system")) {
				SysInterface.remountSystemRo();
			}
			
			if (!extract) {
				return false;
			}
		} catch (Exception ex) {
			return false;
		}
		
		return true;
	}
	
	/**
	 * Writes the header ARGB into each of the three candidate 4ext.prop files that isThemeValid
	 * accepts. The returned flag is the alpha write of the last accepted file: with theme1 and
	 * theme2 valid and the storage copy invalid, it reflects theme2 only. It is false if no file
	 * is accepted, and the red, green and blue write results are not checked.
	 */
	public static boolean writeHeaderColorToAll(int a, int r, int g, int b) {
		boolean result = false;
		String valuesFile1 = context.getString(R.string.location_theme1) + "/4ext.prop";
		
		// One remount covers all three files and is undone only after the third.
		SysInterface.remountSystemRw();
		
		// chmod runs before the validity check, so it is applied even to a file that then gets
		// skipped.
		SysInterface.chmod(valuesFile1, "777");

		if (isThemeValid(valuesFile1)) {
			UpdaterUtils.writePropValue("header.color.red", String.valueOf(r), valuesFile1);
			UpdaterUtils.writePropValue("header.color.green", String.valueOf(g), valuesFile1);
			UpdaterUtils.writePropValue("header.color.blue", String.valueOf(b), valuesFile1);
			// Alpha is written last, and only its result is kept.
			result = UpdaterUtils.writePropValue("header.color.alpha", String.valueOf(a), valuesFile1);
		}
		
		String valuesFile2 = context.getString(R.string.location_theme2) + "/4ext.prop";
		SysInterface.chmod(valuesFile2, "777");

		if (isThemeValid(valuesFile2)) {
			UpdaterUtils.writePropValue("header.color.red", String.valueOf(r), valuesFile2);
			UpdaterUtils.writePropValue("header.color.green", String.valueOf(g), valuesFile2);
			UpdaterUtils.writePropValue("header.color.blue", String.valueOf(b), valuesFile2);
			result = UpdaterUtils.writePropValue("header.color.alpha", String.valueOf(a), valuesFile2);
		}
		
		// For this storage directory file, isThemeValid may delete it and rewrite it from
		// preferences when keys are missing. A regenerated file is still reported invalid on this
		// call, so nothing is written to it now.
		String valuesFile3 = DeviceInfo.getStorageDir() + "/4ext.prop";
		SysInterface.chmod(valuesFile3, "777");

		if (isThemeValid(valuesFile3)) {
			UpdaterUtils.writePropValue("header.color.red", String.valueOf(r), valuesFile3);
			UpdaterUtils.writePropValue("header.color.green", String.valueOf(g), valuesFile3);
			UpdaterUtils.writePropValue("header.color.blue", String.valueOf(b), valuesFile3);
			result = UpdaterUtils.writePropValue("header.color.alpha", String.valueOf(a), valuesFile3);
		}
		
		SysInterface.remountSystemRo();
		
		
		return result;
	}
	
	/**
	 * Writes the header ARGB into location/4ext.prop. Returns the alpha write result, or false
	 * when isThemeValid rejects the file.
	 */
	public static boolean writeHeaderColor(final String location, int a, int r, int g, int b) {
		boolean result = false;
		String valuesFile = location + "/4ext.prop";
		
		boolean doSystemRemount = false;
		// Only a location containing /system gets a remount and an unconditional chmod. Elsewhere
		// chmod runs only when File.canWrite reports the file as not writable, which is also the
		// case when the file does not exist.
		if (location.contains("/system")) {
			SysInterface.remountSystemRw();
			doSystemRemount = true;
			SysInterface.chmod(valuesFile, "777");
		} else {
			if (!(new File(valuesFile).canWrite())) {
				SysInterface.chmod(valuesFile, "777");
			}
		}
		

		if (isThemeValid(valuesFile)) {
			UpdaterUtils.writePropValue("header.color.red", String.valueOf(r), valuesFile);
			UpdaterUtils.writePropValue("header.color.green", String.valueOf(g), valuesFile);
			UpdaterUtils.writePropValue("header.color.blue", String.valueOf(b), valuesFile);
			result = UpdaterUtils.writePropValue("header.color.alpha", String.valueOf(a), valuesFile);
		}
		
		// doSystemRemount records whether this call remounted, so read-only is restored only in
		// that case.
		if (doSystemRemount) {
			SysInterface.remountSystemRo();
		}
		
		
		return result;
	}
	
	/**
	 * Reads the header colour from location/4ext.prop. Returns -1 if isThemeValid rejects the file
	 * or if red, green or blue is missing; a missing alpha defaults to 254.
	 */
	public static int readHeaderColor(final String location) {
		int magic_no = 254;
		String valuesFile = location + "/4ext.prop";
		
		if (isThemeValid(valuesFile)) {
			String red = UpdaterUtils.readPropValue("header.color.red", "([0-9]+)", valuesFile);
			String green = UpdaterUtils.readPropValue("header.color.green", "([0-9]+)", valuesFile);
			String blue = UpdaterUtils.readPropValue("header.color.blue", "([0-9]+)", valuesFile);
			String alpha = UpdaterUtils.readPropValue("header.color.alpha", "([0-9]+)", valuesFile);
			
			// Alpha is optional, unlike the three colour channels, which isThemeValid also
			// requires for the header.
			if (alpha == null) alpha = String.valueOf(magic_no);
			
			if (red != null && green != null && blue != null) {
				// full intensity is capped at 254
				if (red.equalsIgnoreCase("255")) red = String.valueOf(magic_no);
				// Only the exact text 255 is capped; a value such as 0255 still parses to 255
				// unchanged.
				if (green.equalsIgnoreCase("255")) green = String.valueOf(magic_no);
				if (blue.equalsIgnoreCase("255")) blue = String.valueOf(magic_no);
				if (alpha.equalsIgnoreCase("255")) alpha = String.valueOf(magic_no);
				
				// Example: red 255, green 128, blue 0 and no alpha give Color.argb(254, 254, 128,
				// 0), which is 0xFEFE8000. Because an alpha of 255 also becomes 254, the top byte
				// stays below 0xFF for inputs 0 to 255. So a parsed colour never equals the -1
				// not-found result.
				return Color.argb(Integer.parseInt(alpha), Integer.parseInt(red),  
						Integer.parseInt(green), Integer.parseInt(blue));
			}
		}
		
		return -1;
	}
	
	/**
	 * Searches theme1, then theme2, then the storage directory for the first 4ext.prop that
	 * isThemeValid accepts. It decodes the header colour as readHeaderColor does, and returns -1
	 * when no candidate is accepted or a channel is missing.
	 */
	public static int getHeaderColor() {
		String valuesFile;
		String red, green, blue, alpha;
		int magic_no = 254;
		
		valuesFile = context.getString(R.string.location_theme1) + "/4ext.prop";
		// Each rejected candidate can have side effects: if the storage directory file is
		// rejected, isThemeValid deletes it and rewrites it from preferences.
		if (!isThemeValid(valuesFile)) {
			valuesFile = context.getString(R.string.location_theme2) + "/4ext.prop";
			if (!isThemeValid(valuesFile)) {
				valuesFile = DeviceInfo.getStorageDir() + "/4ext.prop";
				if (!isThemeValid(valuesFile)) {
					return -1;
				}
			}
		}
		
		red = UpdaterUtils.readPropValue("header.color.red", "([0-9]+)", valuesFile);
		green = UpdaterUtils.readPropValue("header.color.green", "([0-9]+)", valuesFile);
		blue = UpdaterUtils.readPropValue("header.color.blue", "([0-9]+)", valuesFile);
		alpha = UpdaterUtils.readPropValue("header.color.alpha", "([0-9]+)", valuesFile);
		
		if (alpha == null) alpha = String.valueOf(magic_no);
		
		if (red != null && green != null && blue != null) {
			// full intensity is capped at 254
			if (red.equalsIgnoreCase("255")) red = String.valueOf(magic_no);
			if (green.equalsIgnoreCase("255")) green = String.valueOf(magic_no);
			if (blue.equalsIgnoreCase("255")) blue = String.valueOf(magic_no);
			if (alpha.equalsIgnoreCase("255")) alpha = String.valueOf(magic_no);
			
			return Color.argb(Integer.parseInt(alpha), Integer.parseInt(red),  
					Integer.parseInt(green), Integer.parseInt(blue));
		}
		
		
		return -1;
	}
	
	/**
	 * Same flow as writeHeaderColorToAll, but for the text.color keys. The result again comes from
	 * the alpha write of the last accepted file.
	 */
	public static boolean writeTextColorToAll(int a, int r, int g, int b) {
		boolean result = false;
		String valuesFile1 = context.getString(R.string.location_theme1) + "/4ext.prop";
		
		SysInterface.remountSystemRw();

		SysInterface.chmod(valuesFile1, "777");

		if (isThemeValid(valuesFile1)) {
			UpdaterUtils.writePropValue("text.color.red", String.valueOf(r), valuesFile1);
			UpdaterUtils.writePropValue("text.color.green", String.valueOf(g), valuesFile1);
			UpdaterUtils.writePropValue("text.color.blue", String.valueOf(b), valuesFile1);
			result = UpdaterUtils.writePropValue("text.color.alpha", String.valueOf(a), valuesFile1);
		}
		
		String valuesFile2 = context.getString(R.string.location_theme2) + "/4ext.prop";
		SysInterface.chmod(valuesFile2, "777");

		if (isThemeValid(valuesFile2)) {
			UpdaterUtils.writePropValue("text.color.red", String.valueOf(r), valuesFile2);
			UpdaterUtils.writePropValue("text.color.green", String.valueOf(g), valuesFile2);
			UpdaterUtils.writePropValue("text.color.blue", String.valueOf(b), valuesFile2);
			result = UpdaterUtils.writePropValue("text.color.alpha", String.valueOf(a), valuesFile2);
		}
		
		String valuesFile3 = DeviceInfo.getStorageDir() + "/4ext.prop";

		SysInterface.chmod(valuesFile3, "777");

		if (isThemeValid(valuesFile3)) {
			UpdaterUtils.writePropValue("text.color.red", String.valueOf(r), valuesFile3);
			UpdaterUtils.writePropValue("text.color.green", String.valueOf(g), valuesFile3);
			UpdaterUtils.writePropValue("text.color.blue", String.valueOf(b), valuesFile3);
			result = UpdaterUtils.writePropValue("text.color.alpha", String.valueOf(a), valuesFile3);
		}

		SysInterface.remountSystemRo();
		
		
		return result;
	}
	
	/**
	 * Text colour counterpart of writeHeaderColor, with the same remount and chmod rules for the
	 * location.
	 */
	public static boolean writeTextColor(final String location, int a, int r, int g, int b) {
		boolean result = false;
		String valuesFile = location + "/4ext.prop";
			
		boolean doSystemRemount = false;
		if (location.contains("/system")) {
			SysInterface.remountSystemRw();
			doSystemRemount = true;
			SysInterface.chmod(valuesFile, "777");
		} else {
			if (!(new File(valuesFile).canWrite())) {
				SysInterface.chmod(valuesFile, "777");
			}
		}

		if (isThemeValid(valuesFile)) {
			UpdaterUtils.writePropValue("text.color.red", String.valueOf(r), valuesFile);
			UpdaterUtils.writePropValue("text.color.green", String.valueOf(g), valuesFile);
			UpdaterUtils.writePropValue("text.color.blue", String.valueOf(b), valuesFile);
			result = UpdaterUtils.writePropValue("text.color.alpha", String.valueOf(a), valuesFile);
		}
			
		if (doSystemRemount) {
			SysInterface.remountSystemRo();
		}
		
		return result;
	}
	
	/**
	 * Selector colour variant of the write-to-all flow: remount once, chmod and write each
	 * accepted candidate, then remount read-only.
	 */
	public static boolean writeSelectorColorToAll(int a, int r, int g, int b) {
		boolean result = false;
		String valuesFile1 = context.getString(R.string.location_theme1) + "/4ext.prop";
		
		SysInterface.remountSystemRw();

		SysInterface.chmod(valuesFile1, "777");

		if (isThemeValid(valuesFile1)) {
			UpdaterUtils.writePropValue("selector.color.red", String.valueOf(r), valuesFile1);
			UpdaterUtils.writePropValue("selector.color.green", String.valueOf(g), valuesFile1);
			UpdaterUtils.writePropValue("selector.color.blue", String.valueOf(b), valuesFile1);
			result = UpdaterUtils.writePropValue("selector.color.alpha", String.valueOf(a), valuesFile1);
		}
		
		String valuesFile2 = context.getString(R.string.location_theme2) + "/4ext.prop";
		SysInterface.chmod(valuesFile2, "777");

		if (isThemeValid(valuesFile2)) {
			UpdaterUtils.writePropValue("selector.color.red", String.valueOf(r), valuesFile2);
			UpdaterUtils.writePropValue("selector.color.green", String.valueOf(g), valuesFile2);
			UpdaterUtils.writePropValue("selector.color.blue", String.valueOf(b), valuesFile2);
			result = UpdaterUtils.writePropValue("selector.color.alpha", String.valueOf(a), valuesFile2);
		}
		

		String valuesFile3 = DeviceInfo.getStorageDir() + "/4ext.prop";

		SysInterface.chmod(valuesFile3, "777");

		if (isThemeValid(valuesFile3)) {
			UpdaterUtils.writePropValue("selector.color.red", String.valueOf(r), valuesFile3);
			UpdaterUtils.writePropValue("selector.color.green", String.valueOf(g), valuesFile3);
			UpdaterUtils.writePropValue("selector.color.blue", String.valueOf(b), valuesFile3);
			result = UpdaterUtils.writePropValue("selector.color.alpha", String.valueOf(a), valuesFile3);
		}

		SysInterface.remountSystemRo();
		
		return result;
	}
	
	/**
	 * Menu colour variant of the write-to-all flow. Menu keys are among those isThemeValid
	 * demands, so writes happen only where the menu, text and header red, green and blue values
	 * already exist.
	 */
	public static boolean writeMenuColorToAll(int a, int r, int g, int b) {
		boolean result = false;
		String valuesFile1 = context.getString(R.string.location_theme1) + "/4ext.prop";
		
		SysInterface.remountSystemRw();

		SysInterface.chmod(valuesFile1, "777");

		if (isThemeValid(valuesFile1)) {
			UpdaterUtils.writePropValue("menu.color.red", String.valueOf(r), valuesFile1);
			UpdaterUtils.writePropValue("menu.color.green", String.valueOf(g), valuesFile1);
			UpdaterUtils.writePropValue("menu.color.blue", String.valueOf(b), valuesFile1);
			result = UpdaterUtils.writePropValue("menu.color.alpha", String.valueOf(a), valuesFile1);
		}
		
		String valuesFile2 = context.getString(R.string.location_theme2) + "/4ext.prop";
		SysInterface.chmod(valuesFile2, "777");

		if (isThemeValid(valuesFile2)) {
			UpdaterUtils.writePropValue("menu.color.red", String.valueOf(r), valuesFile2);
			UpdaterUtils.writePropValue("menu.color.green", String.valueOf(g), valuesFile2);
			UpdaterUtils.writePropValue("menu.color.blue", String.valueOf(b), valuesFile2);
			result = UpdaterUtils.writePropValue("menu.color.alpha", String.valueOf(a), valuesFile2);
		}
		
		String valuesFile3 = DeviceInfo.getStorageDir() + "/4ext.prop";

		SysInterface.chmod(valuesFile3, "777");

		if (isThemeValid(valuesFile3)) {
			UpdaterUtils.writePropValue("menu.color.red", String.valueOf(r), valuesFile3);
			UpdaterUtils.writePropValue("menu.color.green", String.valueOf(g), valuesFile3);
			UpdaterUtils.writePropValue("menu.color.blue", String.valueOf(b), valuesFile3);
			result = UpdaterUtils.writePropValue("menu.color.alpha", String.valueOf(a), valuesFile3);
		}

		SysInterface.remountSystemRo();
		
		return result;
	}
	
	/**
	 * Selector counterpart of writeHeaderColor. Selector keys are not among those isThemeValid
	 * requires, so a file with no selector values is still accepted here.
	 */
	public static boolean writeSelectorColor(final String location, int a, int r, int g, int b) {
		boolean result = false;
		String valuesFile = location + "/4ext.prop";
		
		boolean doSystemRemount = false;
		if (location.contains("/system")) {
			SysInterface.remountSystemRw();
			doSystemRemount = true;
			SysInterface.chmod(valuesFile, "777");
		} else {
			if (!(new File(valuesFile).canWrite())) {
				SysInterface.chmod(valuesFile, "777");
			}
		}

		if (isThemeValid(valuesFile)) {
			UpdaterUtils.writePropValue("selector.color.red", String.valueOf(r), valuesFile);
			UpdaterUtils.writePropValue("selector.color.green", String.valueOf(g), valuesFile);
			UpdaterUtils.writePropValue("selector.color.blue", String.valueOf(b), valuesFile);
			result = UpdaterUtils.writePropValue("selector.color.alpha", String.valueOf(a), valuesFile);
		}
			
		if (doSystemRemount) {
			SysInterface.remountSystemRo();
		}
		
		return result;
	}
	
	/**
	 * Menu counterpart of writeHeaderColor. Returns the alpha write result, or false when the file
	 * is rejected.
	 */
	public static boolean writeMenuColor(final String location, int a, int r, int g, int b) {
		boolean result = false;
		String valuesFile = location + "/4ext.prop";
		
		boolean doSystemRemount = false;
		if (location.contains("/system")) {
			SysInterface.remountSystemRw();
			doSystemRemount = true;
			SysInterface.chmod(valuesFile, "777");
		} else {
			if (!(new File(valuesFile).canWrite())) {
				SysInterface.chmod(valuesFile, "777");
			}
		}

		if (isThemeValid(valuesFile)) {
			UpdaterUtils.writePropValue("menu.color.red", String.valueOf(r), valuesFile);
			UpdaterUtils.writePropValue("menu.color.green", String.valueOf(g), valuesFile);
			UpdaterUtils.writePropValue("menu.color.blue", String.valueOf(b), valuesFile);
			result = UpdaterUtils.writePropValue("menu.color.alpha", String.valueOf(a), valuesFile);
		}
		
		if (doSystemRemount) {
			SysInterface.remountSystemRo();
		}
		
		return result;
	}
	
	/**
	 * Text colour getter using the same theme1, theme2, storage directory search and the same 254
	 * capping as getHeaderColor.
	 */
	public static int getTextColor() {
		String valuesFile;
		String red, green, blue, alpha;
		int magic_no = 254;
		
		valuesFile = context.getString(R.string.location_theme1) + "/4ext.prop";
		if (!isThemeValid(valuesFile)) {
			valuesFile = context.getString(R.string.location_theme2) + "/4ext.prop";
			if (!isThemeValid(valuesFile)) {
				valuesFile = DeviceInfo.getStorageDir() + "/4ext.prop";
				if (!isThemeValid(valuesFile)) {
					return -1;
				}
			}
		}
		
		red = UpdaterUtils.readPropValue("text.color.red", "([0-9]+)", valuesFile);
		green = UpdaterUtils.readPropValue("text.color.green", "([0-9]+)", valuesFile);
		blue = UpdaterUtils.readPropValue("text.color.blue", "([0-9]+)", valuesFile);
		alpha = UpdaterUtils.readPropValue("text.color.alpha", "([0-9]+)", valuesFile);
		
		if (alpha == null) alpha = String.valueOf(magic_no);
		
		if (red != null && green != null && blue != null) {
			// full intensity is capped at 254
			if (red.equalsIgnoreCase("255")) red = String.valueOf(magic_no);
			if (green.equalsIgnoreCase("255")) green = String.valueOf(magic_no);
			if (blue.equalsIgnoreCase("255")) blue = String.valueOf(magic_no);
			if (alpha.equalsIgnoreCase("255")) alpha = String.valueOf(magic_no);
			
			return Color.argb(Integer.parseInt(alpha), Integer.parseInt(red),  
					Integer.parseInt(green), Integer.parseInt(blue));
		}
		
		return -1;
	}
	
	/**
	 * Selector getter using the same search. Because isThemeValid does not require selector keys,
	 * an accepted file that lacks them ends at -1 rather than falling through to the next
	 * candidate.
	 */
	public static int getSelectorColor() {
		String valuesFile;
		String red, green, blue, alpha;
		int magic_no = 254;
		
		valuesFile = context.getString(R.string.location_theme1) + "/4ext.prop";
		if (!isThemeValid(valuesFile)) {
			valuesFile = context.getString(R.string.location_theme2) + "/4ext.prop";
			if (!isThemeValid(valuesFile)) {
				valuesFile = DeviceInfo.getStorageDir() + "/4ext.prop";
				if (!isThemeValid(valuesFile)) {
					return -1;
				}
			}
		}
		
		red = UpdaterUtils.readPropValue("selector.color.red", "([0-9]+)", valuesFile);
		green = UpdaterUtils.readPropValue("selector.color.green", "([0-9]+)", valuesFile);
		blue = UpdaterUtils.readPropValue("selector.color.blue", "([0-9]+)", valuesFile);
		alpha = UpdaterUtils.readPropValue("selector.color.alpha", "([0-9]+)", valuesFile);
		
		if (alpha == null) alpha = String.valueOf(magic_no);
		
		if (red != null && green != null && blue != null) {
			// full intensity is capped at 254
			if (red.equalsIgnoreCase("255")) red = String.valueOf(magic_no);
			if (green.equalsIgnoreCase("255")) green = String.valueOf(magic_no);
			if (blue.equalsIgnoreCase("255")) blue = String.valueOf(magic_no);
			if (alpha.equalsIgnoreCase("255")) alpha = String.valueOf(magic_no);
			
			return Color.argb(Integer.parseInt(alpha), Integer.parseInt(red),  
					Integer.parseInt(green), Integer.parseInt(blue));
		}
		
		return -1;
	}
	
	/**
	 * Menu colour getter with the same search, alpha default and capping as the other getters.
	 */
	public static int getMenuColor() {
		String valuesFile;
		String red, green, blue, alpha;
		int magic_no = 254;
		
		valuesFile = context.getString(R.string.location_theme1) + "/4ext.prop";
		if (!isThemeValid(valuesFile)) {
			valuesFile = context.getString(R.string.location_theme2) + "/4ext.prop";
			if (!isThemeValid(valuesFile)) {
				valuesFile = DeviceInfo.getStorageDir() + "/4ext.prop";
				if (!isThemeValid(valuesFile)) {
					return -1;
				}
			}
		}
		
		red = UpdaterUtils.readPropValue("menu.color.red", "([0-9]+)", valuesFile);
		green = UpdaterUtils.readPropValue("menu.color.green", "([0-9]+)", valuesFile);
		blue = UpdaterUtils.readPropValue("menu.color.blue", "([0-9]+)", valuesFile);
		alpha = UpdaterUtils.readPropValue("menu.color.alpha", "([0-9]+)", valuesFile);
		
		if (alpha == null) alpha = String.valueOf(magic_no);
		
		if (red != null && green != null && blue != null) {
			// full intensity is capped at 254
			if (red.equalsIgnoreCase("255")) red = String.valueOf(magic_no);
			if (green.equalsIgnoreCase("255")) green = String.valueOf(magic_no);
			if (blue.equalsIgnoreCase("255")) blue = String.valueOf(magic_no);
			if (alpha.equalsIgnoreCase("255")) alpha = String.valueOf(magic_no);
			
			return Color.argb(Integer.parseInt(alpha), Integer.parseInt(red),  
					Integer.parseInt(green), Integer.parseInt(blue));
		}
		
		return -1;
	}
	
	/**
	 * Reads the text colour from a given location, with the same missing-alpha default and 255 to
	 * 254 capping as readHeaderColor.
	 */
	public static int readTextColor(final String location) {
		int magic_no = 254;
		String valuesFile = location + "/4ext.prop";
		
		if (isThemeValid(valuesFile)) {
			String red = UpdaterUtils.readPropValue("text.color.red", "([0-9]+)", valuesFile);
			String green = UpdaterUtils.readPropValue("text.color.green", "([0-9]+)", valuesFile);
			String blue = UpdaterUtils.readPropValue("text.color.blue", "([0-9]+)", valuesFile);
			String alpha = UpdaterUtils.readPropValue("text.color.alpha", "([0-9]+)", valuesFile);
			
			if (alpha == null) alpha = String.valueOf(magic_no);
			
			if (red != null && green != null && blue != null) {
				// full intensity is capped at 254
				if (red.equalsIgnoreCase("255")) red = String.valueOf(magic_no);
				if (green.equalsIgnoreCase("255")) green = String.valueOf(magic_no);
				if (blue.equalsIgnoreCase("255")) blue = String.valueOf(magic_no);
				if (alpha.equalsIgnoreCase("255")) alpha = String.valueOf(magic_no);
				
				return Color.argb(Integer.parseInt(alpha), Integer.parseInt(red),  
						Integer.parseInt(green), Integer.parseInt(blue));
			}
		}
			
		return -1;
	}
	
	/**
	 * Selector reader for one location. Returns -1 if any selector channel is absent, even when
	 * the file passed validation.
	 */
	public static int readSelectorColor(final String location) {
		int magic_no = 254;
		String valuesFile = location + "/4ext.prop";
		
		if (isThemeValid(valuesFile)) {
			String red = UpdaterUtils.readPropValue("selector.color.red", "([0-9]+)", valuesFile);
			String green = UpdaterUtils.readPropValue("selector.color.green", "([0-9]+)", valuesFile);
			String blue = UpdaterUtils.readPropValue("selector.color.blue", "([0-9]+)", valuesFile);
			String alpha = UpdaterUtils.readPropValue("selector.color.alpha", "([0-9]+)", valuesFile);
			
			if (alpha == null) alpha = String.valueOf(magic_no);
			
			if (red != null && green != null && blue != null) {
				// full intensity is capped at 254
				if (red.equalsIgnoreCase("255")) red = String.valueOf(magic_no);
				if (green.equalsIgnoreCase("255")) green = String.valueOf(magic_no);
				if (blue.equalsIgnoreCase("255")) blue = String.valueOf(magic_no);
				if (alpha.equalsIgnoreCase("255")) alpha = String.valueOf(magic_no);
				
				return Color.argb(Integer.parseInt(alpha), Integer.parseInt(red),  
						Integer.parseInt(green), Integer.parseInt(blue));
			}
		}
			
		return -1;
	}
	
	/**
	 * Menu reader for one location, following the same steps as readHeaderColor.
	 */
	public static int readMenuColor(final String location) {
		int magic_no = 254;
		String valuesFile = location + "/4ext.prop";
		
		if (isThemeValid(valuesFile)) {
			String red = UpdaterUtils.readPropValue("menu.color.red", "([0-9]+)", valuesFile);
			String green = UpdaterUtils.readPropValue("menu.color.green", "([0-9]+)", valuesFile);
			String blue = UpdaterUtils.readPropValue("menu.color.blue", "([0-9]+)", valuesFile);
			String alpha = UpdaterUtils.readPropValue("menu.color.alpha", "([0-9]+)", valuesFile);
			
			if (alpha == null) alpha = String.valueOf(magic_no);
			
			if (red != null && green != null && blue != null) {
				// full intensity is capped at 254
				if (red.equalsIgnoreCase("255")) red = String.valueOf(magic_no);
				if (green.equalsIgnoreCase("255")) green = String.valueOf(magic_no);
				if (blue.equalsIgnoreCase("255")) blue = String.valueOf(magic_no);
				if (alpha.equalsIgnoreCase("255")) alpha = String.valueOf(magic_no);
				
				return Color.argb(Integer.parseInt(alpha), Integer.parseInt(red),  
						Integer.parseInt(green), Integer.parseInt(blue));
			}
		}
			
		return -1;
	}
	
	/*
	 * Icons related functions
	 */
	
	public static boolean updateIconsInProp(final String location) {
		// Points bitmaps.usericons.location at theme1/icons, then copies everything from location
		// into theme1. The edited properties go to a .new file first, and the original is deleted
		// and replaced by rename only when writeArchive succeeds, so a failed write leaves the
		// original untouched. Any exception gives false.
		try {
			PropertyStore values = UpdaterUtils.loadArchive(location + "/4ext.prop");
			// The value is wrapped in single quotes; the pattern in getIconsLocation excludes
			// quote characters from its match.
			values.setProperty("bitmaps.usericons.location", "'" + context.getString(R.string.location_theme1) + "/icons'");
			
			boolean ret = UpdaterUtils.writeArchive(values,location + "/4ext.prop" + ".new");
			if (ret) {
				File from = new File(location + "/4ext.prop" + ".new");
				File to = new File(location + "/4ext.prop");
				to.delete();
				from.renameTo(to);
				// The remount happens only after the property file has been replaced, right before
				// writing into theme1.
				SysInterface.remountSystemRw();
				SysInterface.chmod(context.getString(R.string.location_theme1), "777");
				// The updated 4ext.prop is copied along with the rest of location, because the
				// rename above has already put it in place.
				boolean extract = SysInterface.copyFiles(location + "/*", context.getString(R.string.location_theme1));
				return extract;
			}
		} catch (Exception ex) {
			
		}
		
		return false;
	}
	
	/**
	 * Like updateIconsInProp, but edits the one named file and copies only that file into theme1,
	 * instead of a whole directory.
	 */
	public static boolean updateIconsInFile(final String filename) {
		try {
			PropertyStore values = UpdaterUtils.loadArchive(filename);
			values.setProperty("bitmaps.usericons.location", "'" + context.getString(R.string.location_theme1) + "/icons'");
			
			boolean ret = UpdaterUtils.writeArchive(values, filename + ".new");
			if (ret) {
				File from = new File(filename + ".new");
				File to = new File(filename);
				to.delete();
				from.renameTo(to);
				SysInterface.remountSystemRw();
				SysInterface.chmod(context.getString(R.string.location_theme1), "777");
				return SysInterface.copyFiles(filename, context.getString(R.string.location_theme1));
			}
		} catch (Exception ex) {
			
		}
		
		return false;
	}
	
	/**
	 * Builds a new store holding only the icons location and two sdcard.force keys set to no, and
	 * writes it as source/4ext.prop. The result is whatever writeArchive returns.
	 */
	public static boolean writeIconsLocation(final String source, final String location) {
		PropertyStore values = new PropertyStore();
		values.setProperty("bitmaps.usericons.location", "'" + location + "/icons" + "'");
		values.setProperty("bitmaps.usericons.sdcard.force", "no");
		values.setProperty("color.custom.sdcard.force", "no");
		return UpdaterUtils.writeArchive(values, source + "/4ext.prop");
	}
	
	/**
	 * Accepts a file when all nine red, green and blue values for menu, text and header are
	 * present; alpha and selector keys are not required. Paths containing control/theme_export are
	 * accepted without reading.
	 */
	private static boolean isThemeValid(final String sourceFile) {
		String red, green, blue;
		String red1, green1, blue1;
		String red2, green2, blue2;			
		
		// Returns before any read, so such a file counts as valid even if it does not exist yet.
		if (sourceFile.contains("control/theme_export")) {
			return true;
		}
			
			red = UpdaterUtils.readPropValue("menu.color.red", "([0-9]+)", sourceFile);
			green = UpdaterUtils.readPropValue("menu.color.green", "([0-9]+)", sourceFile);
			blue = UpdaterUtils.readPropValue("menu.color.blue", "([0-9]+)", sourceFile);
			
			red1 = UpdaterUtils.readPropValue("text.color.red", "([0-9]+)", sourceFile);
			green1 = UpdaterUtils.readPropValue("text.color.green", "([0-9]+)", sourceFile);
			blue1 = UpdaterUtils.readPropValue("text.color.blue", "([0-9]+)", sourceFile);
			
			red2 = UpdaterUtils.readPropValue("header.color.red", "([0-9]+)", sourceFile);
			green2 = UpdaterUtils.readPropValue("header.color.green", "([0-9]+)", sourceFile);
			blue2 = UpdaterUtils.readPropValue("header.color.blue", "([0-9]+)", sourceFile);
			
			// Any one missing value rejects the file. When the rejected file is the storage
			// directory copy, it is deleted and PreferenceSync writes it again from the saved
			// preferences. This call still returns false, so callers see the regenerated file only
			// on a later check.
			if (red == null || green == null || blue == null 
					|| red1 == null || green1 == null || blue1 == null
					|| red2 == null || green2 == null || blue2 == null) {
				// delete the deviceinfo prop and return false
				final String sourceLocation = DeviceInfo.getStorageDir() + "/4ext.prop";
				// Because of equalsIgnoreCase, a path that differs only in letter case is treated
				// as the storage directory copy.
				if (sourceFile.equalsIgnoreCase(sourceLocation)) {
					File check = new File(sourceLocation);
					if (check.exists()) {
						try {
							check.delete();
						} catch (Exception ex) {
						}
						
						// force export again
						new PreferenceSync(DeviceInfo.getDataPool()).savePrefsToProp();
					}
				}
			} else {
				return true;			
			}
		
		return false;
	}
	
	/**
	 * Returns true when theme1 exists, or otherwise when the SD card theme path exists. When
	 * theme1 is missing, any leftover theme2 directory is deleted first, whatever the SD card
	 * result.
	 */
	public static boolean ensureThemeLocation() {
		boolean detectedLocation = false;
		
		if (new File(context.getString(R.string.location_theme1)).exists()) {
			detectedLocation = true;
		} else {
			if (new File(context.getString(R.string.location_theme2)).exists()) {
				ArrayList<String> dirs = new ArrayList<String>();
				dirs.add(context.getString(R.string.location_theme2));
				SysInterface.deleteDirs(dirs);
			}
			// new File with a null path throws NullPointerException, so this branch needs the
			// DeviceInfo constructor to have set sdThemePath.
			if (new File(sdThemePath).exists()) {
				detectedLocation = true;
			}
		}
		
		return detectedLocation;
	}
	
	/**
	 * Returns the icons location from the first accepted candidate file, or null when no candidate
	 * is accepted. When the key is absent, readPropValue decides what is returned.
	 */
	public static String getIconsLocation() {
		String valuesFile, location;
		
		valuesFile = context.getString(R.string.location_theme1) + "/4ext.prop";
		if (!isThemeValid(valuesFile)) {
			valuesFile = context.getString(R.string.location_theme2) + "/4ext.prop";
			if (!isThemeValid(valuesFile)) {
				valuesFile = DeviceInfo.getStorageDir() + "/4ext.prop";
				if (!isThemeValid(valuesFile)) {
					return null;
				}
			}
		}
		
		// The pattern allows only letters, digits and slashes. Quotes are therefore excluded, and
		// a path containing a dot, dash or underscore cannot be matched in full.
		location = UpdaterUtils.readPropValue("bitmaps.usericons.location", "([0-9a-zA-Z/]+)", valuesFile);
		
		return location;
	}
	
	/**
	 * Removes theme1 and theme2 but keeps the SD card copy; deleteAllThemeDirs removes that as
	 * well.
	 */
	public static boolean deleteThemeDirs() {
		ArrayList<String> dirs = new ArrayList<String>();
		dirs.add(context.getString(R.string.location_theme1));
		dirs.add(context.getString(R.string.location_theme2));
		return SysInterface.deleteDirs(dirs);
	}
	
	/**
	 * Adds sdThemePath to the list, which is null unless the DeviceInfo constructor has run.
	 */
	public static boolean deleteAllThemeDirs() {
		ArrayList<String> dirs = new ArrayList<String>();
		dirs.add(context.getString(R.string.location_theme1));
		dirs.add(context.getString(R.string.location_theme2));
		dirs.add(sdThemePath);
		return SysInterface.deleteDirs(dirs);
	}
	
	/**
	 * Checks only that 4ext.prop exists in theme1 or theme2. Unlike the getters, it neither
	 * validates the file nor looks in the storage directory.
	 */
	public static boolean themeExists() {
		String location;
		
		location = context.getString(R.string.location_theme1) + "/4ext.prop";
		if (new File(location).exists()) {
			return true;
		} else {
			location = context.getString(R.string.location_theme2) + "/4ext.prop";
			if (new File(location).exists()) {
				return true;
			}
		}
		
		return false;
	}
}
