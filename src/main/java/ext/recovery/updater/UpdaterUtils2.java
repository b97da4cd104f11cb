package ext.recovery.updater;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.PowerManager;
import android.preference.PreferenceManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Static helpers for the updater. readAsset, acquireWakeLock and reboot read the static pool, so
 * setPool must be called before them or they throw NullPointerException.
 */
public final class UpdaterUtils2 {
    private static PowerManager.WakeLock wakeLock = null;
    private static DataPool pool = null;
    private static PowerManager powerManager = null;

    /**
     * Returns the asset's text with '\n' after every line, or "" if it cannot be opened or read.
     * The reader is closed on every path, and errors other than IOException are rethrown after
     * closing.
     */
    public static CharSequence readAsset(String fileName) {
        StringBuilder buffer;
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(pool.getAssets().open(fileName)));
            buffer = new StringBuilder();
            while (true) {
                String line = reader.readLine();
                if (line == null) {
                    break;
                }
                buffer.append(line).append('\n');
            }
        } catch (IOException e) {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e2) {
                }
            }
            return "";
        } catch (Throwable th) {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e3) {
                }
            }
            throw th;
        }
        try {
            reader.close();
        } catch (IOException e4) {
        }
        return buffer;
    }

    /**
     * Returns the raw resource as text with '\n' after each line, or null when a read fails
     * partway.
     */
    public static String readRawResource(Activity activity, int resourceId) {
        String result = null;
        StringBuilder contents = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(activity.getResources().openRawResource(resourceId)))) {
            while (true) {
                String line = reader.readLine();
                if (line == null) {
                    break;
                }
                contents.append(line);
                contents.append('\n');
            }
        } catch (IOException e) {
            return result;
        }
        result = contents.toString();
        return result;
    }

    /**
     * A new lock is created and acquired only when none is held, so repeated calls hold a single
     * acquisition. Failures are swallowed and leave the device without a lock.
     */
    public static void acquireWakeLock() {
        if (powerManager == null) {
            powerManager = (PowerManager) pool.getSystemService("power");
        }
        if (wakeLock == null || (wakeLock != null && !wakeLock.isHeld())) {
            try {
                // Dim screen wake lock that also turns the screen on
                wakeLock = powerManager.newWakeLock(536870918, "4ext");
                wakeLock.acquire();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Cancelling matches only when the intent has the same "EXT_Scheduler" action and request code
     * 0 used by scheduleUpdates.
     */
    public static void cancelScheduler(Activity activity) {
        ((AlarmManager) activity.getSystemService("alarm")).cancel(PendingIntent.getService(activity, 0, new Intent("EXT_Scheduler").setPackage(activity.getPackageName()), PendingIntent.FLAG_IMMUTABLE));
    }

    public static void setPool(DataPool pool) {
        UpdaterUtils2.pool = pool;
    }

    /**
     * "what" serves both as the message selector and as the boolean extra key for RebootSrv. Any
     * value containing "reboot" shows the reboot text and anything else shows power-off. A null
     * listener fails instanceof, so no text is shown but the service still starts.
     */
    public static void reboot(RebootListener listener, String what) {
        if (what.contains("reboot")) {
            if (listener instanceof RebootListener) {
                listener.display(pool.getString(R.string.power_power_reboot));
            }
        } else if (listener instanceof RebootListener) {
            listener.display(pool.getString(R.string.power_power_off));
        }
        Intent reboot = new Intent(pool.getApplicationContext(), RebootSrv.class);
        reboot.putExtra(what, true);
        pool.getApplicationContext().startService(reboot);
    }

    // Searches recursively, skipping directories whose names start with a dot
    public static boolean findFileMatching(File dir, String pattern) {
        File[] files = dir.listFiles();
        if (files == null) {
            return false;
        }
        for (File file : files) {
            if (file.isDirectory() && file.getName().charAt(0) != '.') {
                if (findFileMatching(file, pattern)) {
                    return true;
                }
            } else if (file.getName().matches(".*" + pattern)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The wakeLock reference is kept after release, so the next acquireWakeLock sees it as not
     * held and creates a fresh one.
     */
    public static void releaseWakeLock() {
        if (wakeLock != null && wakeLock.isHeld()) {
            try {
                wakeLock.release();
            } catch (Exception e) {
            }
        }
    }

    /**
     * This only finds the alarm if scheduleUpdates built it with the same action and request code.
     */
    public static boolean isSchedulerSet(Activity activity) {
        // FLAG_NO_CREATE: only looks up an existing pending intent
        boolean result = PendingIntent.getService(activity, 0, new Intent("EXT_Scheduler").setPackage(activity.getPackageName()), 536870912 | PendingIntent.FLAG_IMMUTABLE) != null;
        return result;
    }

    /**
     * Also true while a connection is still being set up. Returns false when there is no
     * connectivity service or no active network.
     */
    public static boolean hasNetwork(DataPool pool) {
        ConnectivityManager cm = (ConnectivityManager) pool.getSystemService("connectivity");
        if (cm == null) {
            return false;
        }
        if (cm.getActiveNetworkInfo() == null) {
            return false;
        }
        return cm.getActiveNetworkInfo().isConnectedOrConnecting();
    }

    /**
     * Never returns null. Returns "" when the package or its version name cannot be read.
     */
    public static String getVersionName(DataPool pool) {
        String versionName = null;
        try {
            PackageInfo pInfo = pool.getPackageManager().getPackageInfo(pool.getPackageName(), 0);
            versionName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (versionName == null) {
            versionName = "";
        }
        return versionName;
    }

    public static void scheduleUpdates(Activity activity) {
        long interval;
        SharedPreferences saved = PreferenceManager.getDefaultSharedPreferences(activity);
        // app_schedule 0 means off and cancels the alarm. 2 means every 8 hours, and any other
        // nonzero value means every 24 hours.
        if (saved.getInt("app_schedule", 0) != 0) {
            interval = 86400000;
            if (saved.getInt("app_schedule", 0) == 2) {
                interval = 28800000;
            }
            long interval2 = interval;
            AlarmManager mgr = (AlarmManager) activity.getSystemService("alarm");
            PendingIntent schedulerAlarm = PendingIntent.getService(activity, 0, new Intent("EXT_Scheduler").setPackage(activity.getPackageName()), PendingIntent.FLAG_IMMUTABLE);
            Calendar now = Calendar.getInstance();
            Calendar after = Calendar.getInstance();
            Date lastUpdateDate = new Date(saved.getLong("app_schedule_start", now.getTimeInMillis()));
            // Fields 11 and 12 are HOUR_OF_DAY and MINUTE: the first run is today at the saved
            // start time's clock time. Seconds come from now.
            after.set(11, lastUpdateDate.getHours());
            after.set(12, lastUpdateDate.getMinutes());
            // Whole hours per step: 28800000 / 3600000 = 8, 86400000 / 3600000 = 24.
            int diff = (int) interval2 / 3600000;
            lastUpdateDate.getDate();
            // 120 seconds are added, then the time steps forward by the interval until it is not
            // before now. Example: start 06:30, 8 hours, now 15:00 gives 06:32, then 14:32, then
            // 22:32.
            after.add(13, 120);
            while (after.before(now)) {
                after.add(11, diff);
            }
            // Cancelling first ensures only one repeating alarm exists for this intent. Type 0 is
            // RTC_WAKEUP.
            mgr.cancel(schedulerAlarm);
            mgr.setRepeating(0, after.getTimeInMillis(), interval2, schedulerAlarm);
            return;
        }
        cancelScheduler(activity);
    }

    /**
     * Never returns null. Returns "" when the package cannot be found.
     */
    public static String getVersionCode(DataPool pool) {
        String versionCode = null;
        try {
            PackageInfo pInfo = pool.getPackageManager().getPackageInfo(pool.getPackageName(), 0);
            versionCode = String.valueOf(pInfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (versionCode == null) {
            versionCode = "";
        }
        return versionCode;
    }

    /**
     * Same test as hasNetwork, but uses the activity's connectivity service.
     */
    public static boolean isNetworkConnected(Activity activity) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService("connectivity");
        if (cm == null) {
            return false;
        }
        if (cm.getActiveNetworkInfo() == null) {
            return false;
        }
        return cm.getActiveNetworkInfo().isConnectedOrConnecting();
    }

    /**
     * The title starts with a space. The version is left out when the package lookup fails.
     */
    public static void setWindowTitle(Activity activity) {
        String versionName = null;
        try {
            PackageInfo pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            versionName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String appName = activity.getString(R.string.app_name);
        if (versionName != null) {
            activity.setTitle(" " + appName + " " + versionName);
        } else {
            activity.setTitle(" " + appName);
        }
    }

    /**
     * Without a saved language the locale stays as is. The update is skipped when the current
     * display-language name already contains the saved one. The fresh Configuration copies
     * fontScale so the user's text size is kept. Locale.setDefault changes the whole process.
     */
    public static void applySavedLanguage(DataPool pool) {
        String language = pool.getPreferences().getString("app_language", null);
        if (language != null) {
            String currentLanguage = Locale.getDefault().getDisplayLanguage();
            String newLanguage = new Locale(language).getDisplayLanguage();
            if (!currentLanguage.toLowerCase(Locale.getDefault()).contains(newLanguage.toLowerCase(Locale.getDefault()))) {
                Locale locale = new Locale(language);
                Locale.setDefault(locale);
                Configuration config = new Configuration();
                Configuration oldConfig = pool.getBaseContext().getResources().getConfiguration();
                config.locale = locale;
                config.fontScale = oldConfig.fontScale;
                pool.getBaseContext().getResources().updateConfiguration(config, pool.getBaseContext().getResources().getDisplayMetrics());
            }
        }
    }

    public static void applyActivityLanguage(Activity activity) {
        // The application object must be a DataPool, or this cast throws ClassCastException.
        String language = ((DataPool) activity.getApplication()).getPreferences().getString("app_language", null);
        if (language != null) {
            String currentLanguage = Locale.getDefault().getDisplayLanguage();
            String newLanguage = new Locale(language).getDisplayLanguage();
            if (!currentLanguage.toLowerCase(Locale.getDefault()).contains(newLanguage.toLowerCase(Locale.getDefault()))) {
                Locale locale = new Locale(language);
                Locale.setDefault(locale);
                Configuration config = new Configuration();
                Configuration oldConfig = activity.getBaseContext().getResources().getConfiguration();
                config.locale = locale;
                config.fontScale = oldConfig.fontScale;
                activity.getBaseContext().getResources().updateConfiguration(config, activity.getBaseContext().getResources().getDisplayMetrics());
            }
        }
    }
}
