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
			long interval = AlarmManager.INTERVAL_DAY;
			if (prefs.getInt("app_schedule", 0) == 2) {
				interval = 28800000L;
			}

			// Converted to seconds (86400 or 28800), so the loop below steps 24 or 8 hours.
			interval = interval / 1000L;
			AlarmManager alarmManager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
			PendingIntent pendingIntent = PendingIntent.getService(ctx, 0, new Intent("EXT_Scheduler").setPackage(ctx.getPackageName()), PendingIntent.FLAG_IMMUTABLE);
			Date scheduleStart = new Date(prefs.getLong("app_schedule_start", now.getTimeInMillis()));
			// The first run is the stored time today plus 5 minutes.
			firstRun.set(Calendar.HOUR_OF_DAY, scheduleStart.getHours());
			firstRun.set(Calendar.MINUTE, scheduleStart.getMinutes());
			firstRun.add(Calendar.MINUTE, 5);
			int intervalSeconds = (int) interval;

			// move the first run forward until it lies in the future
			for (int stepHours = intervalSeconds / 3600; firstRun.before(now); firstRun.add(Calendar.HOUR_OF_DAY, stepHours)) {
				;
			}

			// The earlier alarm is cancelled first, so only one repeating alarm exists. The interval
			// goes back to milliseconds.
			alarmManager.cancel(pendingIntent);
			alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, firstRun.getTimeInMillis(), interval * 1000L, pendingIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}

		System.gc();
	}

}
