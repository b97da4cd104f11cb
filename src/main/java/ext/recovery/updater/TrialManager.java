/*
 * Decides whether the app may run, either as pro or within a trial, using static state that every
 * caller shares. The constructor must run first: it stores the activity and the DataPool
 * preferences that each static method reads. The "address" preference holds a trial start time in
 * milliseconds and "sector" holds an AES-encrypted copy of it, while the "trial_no" and "expired"
 * flags end the trial. checkLicense caches its outcome in checked and expired, so later calls
 * answer from those fields unless trial_no is set.
 */
package ext.recovery.updater;

import android.app.Activity;
import android.content.SharedPreferences;

import java.security.GeneralSecurityException;
import java.util.Date;

/**
 * the trial manager handles the trial period of the app
 */
final class TrialManager {
	
	private static DataPool dataPool = null;
	static Activity activity = null;
	static SharedPreferences prefs = null;
	static String[] tldSuffixes = { "org", "com", "net", "de", "dev" };
	static String[] prefixes = { "la", "kox", "min", "max", "temp" };
	static String[] keywords = { "contact", "theme", "gm", "sci", "browse" };
	static String[] codes = { "KEY_PART_0", "KEY_PART_1", "KEY_PART_2", "KEY_PART_3", "KEY_PART_4" };
	
	/**
	 * Built from entries 2, 0 and 3 of tldSuffixes, joined with dots under the app's tools
	 * directory; hiddenToolName is the same name without the directory.
	 */
	static String hiddenToolPath = new StringBuilder(String.valueOf(DeviceInfo.getAppDir())).append("/tools/.").append(tldSuffixes[2]).append(".")
			.append(tldSuffixes[0]).append(".").append(tldSuffixes[3]).toString();
	static String execScriptPath = DeviceInfo.getAppDir() + "/tools/.exec.sh";
	static String hiddenToolName = "." + tldSuffixes[2] + "." + tldSuffixes[0] + "." + tldSuffixes[3];
	static String execScriptName = ".exec.sh";
	static boolean proVersion = false;
	/**
	 * Being static, these flags keep checkLicense's result for as long as the class stays loaded.
	 */
	private static boolean checked = false;
	private static boolean pending = false;
	private static boolean expired = false;

	// konstruktor
	public TrialManager(Activity activity, boolean proVersion) {
		// Assigning the statics means a second instance replaces the activity, prefs and pro flag
		// for every caller. The activity's Application must be a DataPool, or the cast throws.
		TrialManager.activity = activity;
		DataPool dataPool = (DataPool) activity.getApplication();
		TrialManager.dataPool = dataPool;
		TrialManager.prefs = dataPool.getPrefs();
		TrialManager.proVersion = proVersion;
	}

	public static boolean isLicensed() {
		return checkLicense();
	}
	
	public static void markExpired() {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("expired", true);
		editor.commit();
	}

	// check expired trial
	public static boolean isExpired() {

		return (prefs.getBoolean("trial_no", false))
				|| (prefs.getBoolean("expired", false));
	}

	public static boolean checkLicense() {
		boolean retval = true;

		// pro version
		if (proVersion) {
			// For pro, a missing "address" (read with default 1) is filled with the current time
			// on the first call, and the result is always true.
			if ((prefs.getLong("address", 1L) == 1L)) {
				Date currentDate = new Date();
				SharedPreferences.Editor editor = prefs.edit();
				editor.putLong("address", currentDate.getTime());
				editor.commit();
			}
			expired = false;
			checked = true;

		} else {
			// trial
			if (!prefs.getBoolean("trial_no", false)) {

				// A cached check returns false only when it found the trial expired.
				if (checked) {
					if (expired) {
						retval = false;
					}

				} else {
					// With no dataPool, nothing is checked, checked stays false and the call
					// returns true, so the next call tries again.
					if (dataPool == null) {
					} else {
						checked = true;
						if (isExpired()) {
							expired = true;
							retval = false;
						} else {

							// When there is no start time, a "sector" still at its default "1"
							// starts a trial and returns true; any other sector without a start
							// time counts as expired.
							if (prefs.getLong("address", 0L) == 0L) {
								if (prefs.getString("sector", "1").equalsIgnoreCase("1")) {
									expired = false;
									retval = startTrialIfNew();
								} else {
									expired = true;
									retval = false;
								}
							} else {
								// When a start time is stored, the sector must differ from "1".
								// The trial then lasts three days from "address": a start of
								// 1000000000000 ms ends at 1000259200000, and any check after that
								// expires it.
								if (!(new String(prefs.getString("sector", "1")).equalsIgnoreCase("1"))) {

									Date dt = new Date(prefs.getLong("address", 1L));
									Date cur = new Date();
									long ms = dt.getTime() + 259200000L;
									if (cur.after(new Date(ms))) {
										// onTrialExpired runs only when expired was still false,
										// and the activity must implement TrialCallback or the
										// cast throws.
										if (!expired) {
											expired = true;
											((TrialCallback) activity).onTrialExpired();
										}
										retval = false;
									} else {
										expired = false;
									}

								} else {
									// A start time alongside a sector still at "1" is treated as
									// expired at once.
									expired = true;
									((TrialCallback) activity).onTrialExpired();
									retval = false;
								}
							}
						}
					}
				}
			}  else {
				checked = true;
				retval = false;
			}
		}
		return retval;
	}

	/**
	 * Unlike startTrialIfNew, this stores a start 300001 ms after now, clears both flags and
	 * caches the result as checked and not expired. "address" is committed before the sector is
	 * encrypted, so a failed encryption leaves the old sector in place. The key joins codes in the
	 * order 4, 3, 2, 0, 1, the same order startTrialIfNew uses.
	 */
	public static void startTrial() {
		SharedPreferences.Editor editor = prefs.edit();
		long factor = new Date().getTime() + 300001L;
		editor.putLong("address", factor);
		editor.commit();
		try {
			String encrypted = AesEncryptor.encrypt(String.valueOf(factor),
					new StringBuilder(String.valueOf(codes[4])).append(codes[3])
							.append(codes[2]).append(codes[0])
							.append(codes[1]).toString());
			editor.putString("sector", encrypted);

		} catch (GeneralSecurityException localGeneralSecurityException) {
			localGeneralSecurityException.printStackTrace();
		} catch (NumberFormatException localNumberFormatException) {
			localNumberFormatException.printStackTrace();
		}
		editor.putBoolean("trial_no", false);
		editor.putBoolean("expired", false);
		expired = false;
		checked = true;
		editor.commit();
	}

	public static boolean isProVersion() {
		return proVersion;
	}

	// check within trial
	public static boolean isWithinTrial() {
		boolean retval = false;
		// Unlike checkLicense, this ignores "expired" and "sector" and only compares the clock
		// with the stored start time.
		if (prefs.getBoolean("trial_no", false)) {
			retval = false;

		} else {
			if (prefs.getLong("address", 0L) == 0L) {

				retval = false;
			} else {

				// time comparison
				Date dt = new Date(prefs.getLong("address", 1L));
				Date cur = new Date();
				long ms = dt.getTime() + 259200000L; // 259200000L (= 3 * 24 * 60 * 60 * 1000) = 3 days
				if (cur.after(new Date(ms))) {
					retval = false;
				} else {
					retval = true;
				}
			}
		}
		return retval;
	}

	/**
	 * Writes the current time and its encrypted form only when trial_no is unset, and returns
	 * whether it did.
	 */
	private static boolean startTrialIfNew() {
		boolean retval = false;
		if (!prefs.getBoolean("trial_no", false)) {

			SharedPreferences.Editor editor = prefs.edit();
			long factor = new Date().getTime();
			editor.putLong("address", factor);
			editor.commit();

			try {
				String encrypted = AesEncryptor.encrypt(String.valueOf(factor),
						new StringBuilder(String.valueOf(codes[4]))
								.append(codes[3]).append(codes[2])
								.append(codes[0]).append(codes[1]).toString());
				editor.putString("sector", encrypted);

			} catch (GeneralSecurityException localGeneralSecurityException) {
				localGeneralSecurityException.printStackTrace();
			} catch (NumberFormatException localNumberFormatException) {
				localNumberFormatException.printStackTrace();
			}

			editor.commit();
			retval = true;

		} else {
			retval = false;
		}
		return retval;
	}
}
