/*
 * Background service that checks a server for news items and newer releases and posts up to two
 * notifications. onStartCommand reads the device name and the installed version and build from the
 * default shared preferences. With a network it hands itself to ScheduledCheckTask; without one it
 * sets a two-hour alarm and stops. fetchUpdateData downloads the server's XML into the sections
 * and news lists of string maps, and loads the version listing into versions, newest first.
 * findApplicableNews and isUpdateAvailable read those lists and prefs, and showNotifications posts
 * the results; all of them must run before releaseResources, which nulls app and prefs and stops
 * the service.
 */
package ext.recovery.updater;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class UpdateNotifService extends Service {
	DataPool app = null;
	private String deviceName = null;
	private DeviceInfo settings = null;
	SharedPreferences prefs = null;
	private String extVersion = null;
	private String extBuild = null;
	/**
	 * Name and build of the release that isUpdateAvailable last reported; onStartCommand resets
	 * both to null at each start.
	 */
	String updateBuild = null;
	String updateName = null;
	/**
	 * One HashMap per server section, with string values under keys such as version, name, build
	 * and enabled.
	 */
	ArrayList sections = null;
	/**
	 * Version strings from the listing, sorted in descending string order by fetchUpdateData.
	 */
	private ArrayList versions;
	private ArrayList unusedList = null;
	/**
	 * One HashMap per server news element, with empty fields replaced by defaults in
	 * fetchUpdateData.
	 */
	ArrayList news = null;

	/**
	 * Returns the value under key get from the first section whose version matches
	 * case-insensitively. It returns "" when no section matches or the key is missing, which is
	 * neither "0" nor a number.
	 */
	private String getSectionValue(String version, String get) {
		for (int i = 0; i < sections.size(); i++) {
			if (((HashMap) sections.get(i)).containsKey("version"))
				if (((String) ((HashMap) sections.get(i)).get("version"))
						.equalsIgnoreCase(version))
					if (((HashMap) sections.get(i)).containsKey(get))
						return (String) ((HashMap) sections.get(i)).get(get);
		}
		return "";
	}

	/**
	 * Returns the first news entry that passes every filter below, or null. An entry whose fields
	 * throw (a null field, or a version that is not an integer) is logged and skipped. When
	 * nothing qualifies, the news list is cleared.
	 */
	final HashMap findApplicableNews() {
		// Entries at or below the stored newsversion (default 0) count as already seen.
		Integer intNewsVersion = prefs.getInt("newsversion", 0);
		if (news != null) {
			for (int i = 0; i < news.size(); i++) {
				try {
					if (Integer.parseInt((String) ((HashMap) news.get(i))
							.get("version")) <= intNewsVersion.intValue())
						continue;
					// Passes if devices contains "all" anywhere or equals deviceName exactly; a
					// null deviceName throws here and the entry is skipped.
					if ((!((String) ((HashMap) news.get(i)).get("devices"))
							.contains("all") && !((String) ((HashMap) news
							.get(i)).get("devices")).contentEquals(deviceName)))
						continue;
					// Version bounds are compared as strings, not numbers, so "9" counts as higher
					// than "10".
					if (((String) ((HashMap) news.get(i)).get("minversion"))
							.compareToIgnoreCase(UpdaterUtils
									.getVersionCode(app)) > 0)
						continue;
					// A bound of "0", the default that fetchUpdateData fills in, means no limit on
					// that side.
					if (!((String) ((HashMap) news.get(i)).get("maxversion"))
							.equals("0")
							&& ((String) ((HashMap) news.get(i))
									.get("maxversion"))
									.compareToIgnoreCase(UpdaterUtils
											.getVersionCode(app)) < 0)
						continue;
					if (!((String) ((HashMap) news.get(i))
							.get("max_ext_version")).equals("0")
							&& ((String) ((HashMap) news.get(i))
									.get("max_ext_version"))
									.compareToIgnoreCase(extVersion) < 0)
						continue;
					if (!((String) ((HashMap) news.get(i))
							.get("min_ext_version")).equals("0")
							&& ((String) ((HashMap) news.get(i))
									.get("min_ext_version"))
									.compareToIgnoreCase(extVersion) > 0)
						continue;
					if (!((String) ((HashMap) news.get(i))
							.get("max_ext_build")).equals("0")
							&& ((String) ((HashMap) news.get(i))
									.get("max_ext_build"))
									.compareToIgnoreCase(extBuild) < 0)
						continue;
					if (!((String) ((HashMap) news.get(i))
							.get("min_ext_build")).equals("0")
							&& ((String) ((HashMap) news.get(i))
									.get("min_ext_build"))
									.compareToIgnoreCase(extBuild) > 0)
						continue;
					// With check type 1, the first entry that passes the filters must be critical.
					// Otherwise the method returns null at once, without looking at later entries.
					if ((prefs.getInt("app_news_check_type", 0) == 1)
							&& (!((String) ((HashMap) news.get(i)).get("level"))
									.equals("critical"))) {
						return null;
					}

					return (HashMap) news.get(i);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		if ((news != null) && (!news.isEmpty())) {
			news.clear();
		}
		return null;
	}

	// From Android 8 a notification is shown only through a channel.
	private static Notification.Builder newNotification(Context context, String ticker, long when) {
		// Both notifications share this icon and set their ticker and timestamp here.
		Notification.Builder builder = new Notification.Builder(context)
				.setSmallIcon(R.drawable.logo_farbe).setTicker(ticker).setWhen(when);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(
					new NotificationChannel("updates", context.getString(R.string.app_name),
							NotificationManager.IMPORTANCE_DEFAULT));
			builder.setChannelId("updates");
		}
		return builder;
	}

	// Posts the news and update notifications, then shuts the service down.
	static void showNotifications(UpdateNotifService service) {
		try {
			// Notification id 1 is used for news and id 2 for updates, so each kind replaces only
			// its own earlier notification.
			if (service.findApplicableNews() != null) {
				UpdaterUtils.applySavedLanguage(service.app);
				NotificationManager notificationManager = (NotificationManager) service
						.getSystemService(Context.NOTIFICATION_SERVICE);
				String tickerText = service.getString(R.string.notify_news_title);
				long when = System.currentTimeMillis();
				Notification.Builder notification = newNotification(service, tickerText, when);
				// Auto-cancel: the notification disappears when tapped.
				notification.setAutoCancel(true);
				Context context = service.getApplicationContext();
				String contentTitle = service
						.getString(R.string.notify_news_title);
				String contentText = service.getString(R.string.notify_news_txt);
				Intent intent = new Intent(service, RecoveryControl.class);
				intent.putExtra("news_available", true);
				intent.setAction("news");
				// NEW_TASK is required when starting an activity from a service context.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				// Both notifications use request code 0 for RecoveryControl, but their intents
				// have different actions ("news" and "version"), so each gets its own
				// PendingIntent.
				PendingIntent contentIntent = PendingIntent.getActivity(
						service.getBaseContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				notification.setContentTitle(contentTitle).setContentText(contentText)
						.setContentIntent(contentIntent);
				notificationManager.notify(1, notification.build());
			}
			// The ng track is always checked. With app_updates_check_repo at 0, the testing track
			// is also checked, but only when ng found nothing, so a name set by ng is not
			// overwritten.
			boolean updateFound = service.isUpdateAvailable("ng");
			if (service.prefs.getInt("app_updates_check_repo", 0) == 0) {
				if (!updateFound && !service.isUpdateAvailable("testing")) {
					updateFound = false;
				} else {
					updateFound = true;
				}
			}
			System.gc();
			if (updateFound) {
				UpdaterUtils.applySavedLanguage(service.app);
				NotificationManager notificationManager = (NotificationManager) service
						.getSystemService(Context.NOTIFICATION_SERVICE);
				String tickerText = service
						.getString(R.string.notify_updates_ticker);
				if (service.updateName != null) {
					tickerText = tickerText + ":\n" + service.updateName;
				}
				// Example: updateName "2.1" and updateBuild "7" give a ticker ending in
				// ":\n2.1\nBuild:7"; a build of "0" or null adds no Build part.
				String ticker = service.updateBuild != null
						&& !service.updateBuild.equals("0") ? tickerText
						+ "\nBuild:" + service.updateBuild : tickerText;
				long when = System.currentTimeMillis();
				Notification.Builder notification = newNotification(service, ticker, when);
				notification.setAutoCancel(true);
				Context context = service.getApplicationContext();
				String contentTitle = service
						.getString(R.string.notify_updates_title);
				String contentText = service
						.getString(R.string.notify_updates_txt);
				if (service.updateName != null) {
					contentText = service.updateName;
				}
				// Same rule for the content text: "2.1, Build:7".
				String text = service.updateBuild != null
						&& !service.updateBuild.equals("0") ? contentText
						+ ", Build:" + service.updateBuild : contentText;
				Intent intent = new Intent(context, RecoveryControl.class);
				intent.putExtra("update_available", true);
				intent.setAction("version");
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				PendingIntent contentIntent = PendingIntent.getActivity(
						service.getBaseContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				notification.setContentTitle(contentTitle).setContentText(text)
						.setContentIntent(contentIntent);
				notificationManager.notify(2, notification.build());
			}
			// The lists are emptied whether or not anything was posted.
			if ((service.news != null) && (!service.news.isEmpty()))
				service.news.clear();
			if ((service.sections != null) && (!service.sections.isEmpty()))
				service.sections.clear();
			System.gc();
		} catch (Exception e) {
			e.printStackTrace();
			try {
				System.gc();
			} catch (Exception e2) {
			}
		}
		try {
			// releaseResources ends with stopSelf; if it throws anyway, the service is stopped
			// directly here.
			service.releaseResources();
		} catch (Exception e) {
			service.stopSelf();
		}
	}

	/**
	 * Looks for a newer release on the "ng" or "testing" track and stores its name and build in
	 * updateName and updateBuild. Versions are compared with String.compareTo, which is
	 * lexicographic. Requires fetchUpdateData to have filled versions and sections.
	 */
	final boolean isUpdateAvailable(String track) {
		// The value is overwritten on every path before it is returned.
		boolean updateAvailable = true;
		// On this track a release is a section whose build is "0".
		if (track.equalsIgnoreCase("ng")) {
			boolean foundANG = false;
			// versions is newest-first, so the first qualifying entry is the highest version.
			for (int i = 0; i < versions.size(); i++) {
				// First case: a stable version whose string sorts after the installed one.
				if ((((String) versions.get(i)).compareTo(extVersion) > 0)
						&& (getSectionValue((String) versions.get(i),
								"build").equals("0"))) {
					String installedVers = (String) versions.get(i);
					// Reports only if latest_seen_version sorts lower, or latest_seen_build is
					// anything but "0"; its default "-1" also passes.
					if ((prefs.getString("latest_seen_version", "0")
							.compareTo(installedVers) < 0)
							|| (!prefs.getString("latest_seen_build", "-1")
									.equals("0"))) {
						updateName = getSectionValue(
								(String) versions.get(i), "name");
						updateBuild = getSectionValue(
								(String) versions.get(i), "build");
						updateAvailable = true;
						return updateAvailable;
					}

				} else if ((!extBuild.equalsIgnoreCase("0"))
						&& (((String) versions.get(i)).compareTo(extVersion) == 0)
						&& (getSectionValue((String) versions.get(i), "build")
								.equals("0"))) {
					String installedVers = (String) versions.get(i);
					if ((prefs.getString("latest_seen_version", "0")
							.compareTo(installedVers) < 0)
							|| (!prefs.getString("latest_seen_build", "-1")
									.equals("0"))) {
						updateName = getSectionValue(
								(String) versions.get(i), "name");
						updateBuild = getSectionValue(
								(String) versions.get(i), "build");
						updateAvailable = true;
						return updateAvailable;
					}

				}
				// Every pass that does not return sets this, so it ends true whenever versions is
				// non-empty.
				foundANG = true;
			}
			// Example: installed "1.2.3" (5 characters) with any non-empty listing reports an
			// update without setting updateName or updateBuild; the default "0000.0.0" has 8
			// characters and does not.
			if ((extVersion.length() < 8) && (foundANG)) {
				updateAvailable = true;
			} else {
				updateAvailable = false;
			}
			return updateAvailable;

		} else if (track.equalsIgnoreCase("testing")) {
			String strBuild = extBuild;
			for (int i = 0; i < versions.size(); i++) {
				// A stable build is installed, so only a newer version with a non-"0" build
				// qualifies. A listed version missing from sections yields build "", which also
				// passes this test.
				if (extBuild.equals("0")) {
					if ((((String) versions.get(i)).compareTo(extVersion) > 0)
							&& (!getSectionValue((String) versions.get(i),
									"build").equals("0"))) {
						String installedVers = (String) versions.get(i);
						String installedBuild = getSectionValue(
								(String) versions.get(i), "build");
						// latest_seen_build is compared as a string here, so its default "-1"
						// sorts below any digit.
						if ((prefs.getString("latest_seen_version", "0")
								.compareTo(installedVers) < 0)
								|| (prefs.getString("latest_seen_build", "-1")
										.compareTo(installedBuild) < 0)) {
							updateName = getSectionValue(
									(String) versions.get(i), "name");
							updateBuild = getSectionValue(
									(String) versions.get(i), "build");
							updateAvailable = true;
							return updateAvailable;
						}

					}

				} else {
					// A testing build is installed, so builds are compared as integers.
					int currentBuild;
					int entryBuild;
					try {
						currentBuild = Integer.parseInt(strBuild);
						// A non-numeric build on any entry reached, including "" for a version
						// missing from sections, ends the whole check with false.
						entryBuild = Integer.parseInt(getSectionValue(
								(String) versions.get(i), "build"));
					} catch (Exception e) {
						return false;
					}
					// Qualifies if it is the same version with a higher build, for example
					// installed 2.0 build 3 against entry 2.0 build 5, or a newer version that has
					// a testing build.
					if (((((String) versions.get(i)).compareTo(extVersion) == 0) && (currentBuild < entryBuild))
							|| ((((String) versions.get(i)).compareTo(extVersion) > 0)
							&& (!getSectionValue((String) versions.get(i),
									"build").equals("0")))) {
						String installedVers = (String) versions.get(i);
						String installedBuild = getSectionValue(
								(String) versions.get(i), "build");
						Integer installedBuildInt = null;
						Integer installedOldBuildInt = null;
						try {
							// The default "-1" parses to -1, so any non-negative build passes the
							// build test below.
							installedOldBuildInt = Integer.parseInt(
									prefs.getString("latest_seen_build", "-1"));
							installedBuildInt = Integer
									.parseInt(installedBuild);
						} catch (Exception e) {
							return false;
						}
						if ((prefs.getString("latest_seen_version", "0")
								.compareTo(installedVers) < 0)
								|| (installedOldBuildInt < installedBuildInt)) {
							updateName = getSectionValue(
									(String) versions.get(i), "name");
							updateBuild = getSectionValue(
									(String) versions.get(i), "build");
							updateAvailable = true;
							return updateAvailable;
						}

					}
				}

			}

		}
		// Reached for an unknown track name, or when no entry qualified.
		updateAvailable = false;
		return updateAvailable;
	}

	final boolean fetchUpdateData() {
		// Without a stored device name, nothing is requested and the lists keep their old
		// contents.
		if (deviceName == null)
			return false;
		UpdateClient client = new UpdateClient(app);
		// A null reply, for example when the request fails, returns false before any parsing.
		String resultFromServer = HttpUtils.fetchText(DeviceInfo
				.getCommScriptUrl()
				+ "?request=data");
		if (resultFromServer == null) {
			return false;
		} else {
		if (resultFromServer != null)
			try {
				Document doc = XmlParser.parse(resultFromServer);
				sections = new ArrayList();
				NodeList ng = doc.getElementsByTagName("section");
				// Each section element becomes one map; missing child values are read here and
				// given defaults below.
				for (int i = 0; i < ng.getLength(); i++) {
					HashMap map = new HashMap();
					Element e = (Element) ng.item(i);
					map.put("version",
							XmlParser.getValue(e, "internal_version"));
					map.put("name", XmlParser.getValue(e, "name"));
					map.put("build", XmlParser.getValue(e, "build"));
					map.put("devices_testing",
							XmlParser.getValue(e, "devices_testing"));
					map.put("enabled", XmlParser.getValue(e, "enabled"));
					map.put("date", XmlParser.getValue(e, "Date"));
					map.put("num_downloads",
							XmlParser.getValue(e, "num_downloads"));
					// min_apk_version is stored only when it has more than one character, so the
					// map may lack this key.
					if (XmlParser.getValue(e, "min_apk_version").length() > 1) {
						map.put("min_apk_version",
								XmlParser.getValue(e, "min_apk_version"));
					}
					// An empty build becomes "0". A testing build whose non-empty devices_testing
					// names neither this device nor "all" is also set to "0", so it is handled
					// like a stable section. Example: devices_testing "x,y" with device "z". The
					// match is by substring.
					if (((String) map.get("build")).length() == 0) {
						map.put("build", "0");
					} else if ((((String) map.get("devices_testing")).length() != 0)
							&& (!((String) map.get("devices_testing"))
									.contains(deviceName))
							&& (!((String) map.get("devices_testing"))
									.contains("all"))) {
						map.put("build", "0");
					}
					// An empty enabled field defaults to "true".
					if (((String) map.get("enabled")).length() == 0) {
						map.put("enabled", "true");
					}
					sections.add(map);
				}
				// news is rebuilt from the same document, so a parse failure can leave sections
				// filled but news from an earlier run.
				news = new ArrayList();
				ng = doc.getElementsByTagName("news");
				for (int i = 0; i < ng.getLength(); i++) {
					HashMap map = new HashMap();
					Element e = (Element) ng.item(i);
					map.put("version", XmlParser.getValue(e, "version"));
					map.put("name", XmlParser.getValue(e, "name"));
					map.put("date", XmlParser.getValue(e, "date"));
					map.put("body", XmlParser.getValue(e, "body"));
					map.put("updater", XmlParser.getValue(e, "updater"));
					map.put("control", XmlParser.getValue(e, "control"));
					map.put("devices", XmlParser.getValue(e, "devices"));
					map.put("minversion", XmlParser.getValue(e, "minversion"));
					map.put("maxversion", XmlParser.getValue(e, "maxversion"));
					map.put("min_ext_version",
							XmlParser.getValue(e, "min_ext_version"));
					map.put("max_ext_version",
							XmlParser.getValue(e, "max_ext_version"));
					map.put("level", XmlParser.getValue(e, "level"));
					map.put("min_ext_build",
							XmlParser.getValue(e, "min_ext_build"));
					map.put("max_ext_build",
							XmlParser.getValue(e, "max_ext_build"));
					if (XmlParser.getValue(e, "extend").length() > 1)
						map.put("extend", XmlParser.getValue(e, "extend"));
					if (XmlParser.getValue(e, "test").length() > 1)
						map.put("test", XmlParser.getValue(e, "test"));
					// These defaults match what findApplicableNews expects: devices "all", "0" for
					// no bound, and level "low".
					if (((String) map.get("devices")).length() == 0)
						map.put("devices", "all");
					if (((String) map.get("minversion")).length() == 0)
						map.put("minversion", "0");
					if (((String) map.get("maxversion")).length() == 0)
						map.put("maxversion", "0");
					if (((String) map.get("min_ext_version")).length() == 0)
						map.put("min_ext_version", "0");
					if (((String) map.get("max_ext_version")).length() == 0)
						map.put("max_ext_version", "0");
					if (((String) map.get("min_ext_build")).length() == 0)
						map.put("min_ext_build", "0");
					if (((String) map.get("max_ext_build")).length() == 0)
						map.put("max_ext_build", "0");
					if (((String) map.get("level")).length() == 0)
						map.put("level", "low");
					news.add(map);
				}

				// An ascending sort followed by a reverse gives descending string order. Example:
				// "1.10" and "1.9" end up as "1.9", "1.10".
				versions = client.fetchListing("ng", deviceName);
				if (this.versions != null)
					Collections.sort(this.versions);
				if (versions != null)
					Collections.reverse(versions);
				resultFromServer = null;
				System.gc();
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		resultFromServer = null;
		System.gc();
		return false;
		}
	}

	/**
	 * Drops the app, settings and prefs references and empties the lists; after this,
	 * findApplicableNews and showNotifications would throw on the null prefs.
	 */
	final void releaseResources() {
		try {
			settings = null;
			app = null;
			if ((news != null) && (!news.isEmpty()))
				news.clear();
			if ((sections != null) && (!sections.isEmpty()))
				sections.clear();
			System.gc();
			prefs = null;
			System.gc();
			stopSelf();
		} catch (Exception e) {
			e.printStackTrace();
			try {
				System.gc();
			} catch (Exception e2) {
				e.printStackTrace();
			}
		}
		// stopSelf runs again here so the service stops even if the block above failed before
		// reaching it.
		try {
			stopSelf();
		} catch (Exception e) { e.printStackTrace();
			stopSelf();
		}
	}

	/**
	 * The service is only started, never bound, so no binder is returned.
	 */
	public IBinder onBind(Intent intent) {
		return null;
	}

	public void onCreate() {
	}

	public void onDestroy() {
		super.onDestroy();
	}

	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	public int onStartCommand(Intent i, int flags, int startId) {
		// Clears the result of an earlier run so a new notification cannot show a stale name or
		// build.
		updateBuild = null;
		updateName = null;
		try {
			app = (DataPool) getApplication();
			settings = app.getDeviceInfo();
			prefs = PreferenceManager.getDefaultSharedPreferences(this);
			UpdaterUtils.setPool(app);

			deviceName = prefs.getString("devicename", null);
			// Defaults: build "0" means a stable install, and "0000.0.0" is the version used when
			// none is stored.
			extBuild = prefs.getString("ext_build", "0");
			extVersion = prefs.getString("ext_version", "0000.0.0");
			if (UpdaterUtils.hasNetwork(app)) {
				try {
					// If starting the task throws, the service releases its state and stops at
					// once.
					new ScheduledCheckTask(this).execute();
				} catch (Exception e) {
					e.printStackTrace();
					releaseResources();
				}
			} else {
				settings = null;
				app = null;
				if ((news != null) && (!news.isEmpty()))
					news.clear();
				if ((sections != null) && (!sections.isEmpty()))
					sections.clear();
				System.gc();
				AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
				// One-shot retry with request code 1, two hours from now. RTC_WAKEUP wakes the
				// device.
				Intent intent = new Intent("EXT_Scheduler").setPackage(getPackageName());
				// FLAG_ONE_SHOT lets the pending intent fire once. The intent is limited to this
				// app's package and uses the EXT_Scheduler action.
				PendingIntent pi = PendingIntent.getService(this, 1, intent,
						PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
				Calendar calendar = Calendar.getInstance();
				calendar.add(Calendar.HOUR_OF_DAY, 2);
				mgr.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pi);
				prefs = null;
				System.gc();
				// Stops now; the next check relies on the alarm.
				stopSelf();
			}
		} catch (Exception e) {
			e.printStackTrace();
			releaseResources();
		}
		// START_NOT_STICKY: the system does not recreate a killed service on its own, so the alarm
		// is what brings the next check.
		return START_NOT_STICKY;
	}

}
