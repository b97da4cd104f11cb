package ext.recovery.updater;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Calendar;
import java.util.Date;

/**
 * Sets the repeating alarm for the update check from the stored schedule.
 */
public class SchedulerSetupReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context ctx, Intent intent) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		Calendar now = Calendar.getInstance();
		Calendar firstRun = Calendar.getInstance();

		try {
			// A schedule of 0 means off. No alarm is set.
			if (prefs.getInt("app_schedule", 0) == 0) {
				System.gc();
				return;
			}

			// The default is 24 h. A schedule of 2 gives 8 h, and any other nonzero value keeps 24
			// h.
			long interval = 86400000L;
			if (prefs.getInt("app_schedule", 0) == 2) {
				interval = 28800000L;
			}

			// Converted to seconds (86400 or 28800), so the loop below steps 24 or 8 hours.
			interval = interval / 1000L;
			AlarmManager alarmManager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
			PendingIntent pendingIntent = PendingIntent.getService(ctx, 0, new Intent("EXT_Scheduler").setPackage(ctx.getPackageName()), PendingIntent.FLAG_IMMUTABLE);
			Date scheduleStart = new Date(prefs.getLong("app_schedule_start", now.getTimeInMillis()));
			// Fields 11 and 12 are HOUR_OF_DAY and MINUTE. The first run is the stored time today
			// plus 5 minutes.
			firstRun.set(11, scheduleStart.getHours());
			firstRun.set(12, scheduleStart.getMinutes());
			firstRun.add(12, 5);
			int intervalSeconds = Long.valueOf(interval).intValue();

			// move the first run forward until it lies in the future
			for (int stepHours = intervalSeconds / 3600; firstRun.before(now); firstRun.add(11, stepHours)) {
				;
			}

			// The earlier alarm is cancelled first, so only one repeating alarm exists. Type 0 is
			// RTC_WAKEUP, and the interval goes back to milliseconds.
			alarmManager.cancel(pendingIntent);
			alarmManager.setRepeating(0, firstRun.getTimeInMillis(), interval * 1000L, pendingIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}

		System.gc();
	}

}
