/*
 * Each time it receives a broadcast, starts UpdateNotifService and re-arms a repeating wake-up
 * alarm that sends the "EXT_ReScheduleReceiver" broadcast within this package.
 */
package ext.recovery.updater;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

public class AlarmReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		context.startService(new Intent(context, UpdateNotifService.class));

		AlarmManager mgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		Intent i = new Intent("EXT_ReScheduleReceiver").setPackage(context.getPackageName());
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_IMMUTABLE);
		Calendar c = Calendar.getInstance();
	    c.add(Calendar.SECOND,30);

	    // Cancelling the matching PendingIntent first leaves only one repeating schedule.
	    mgr.cancel(pi);
		// The interval is 900000 / 30 = 30000 ms, so the alarm fires every 30 s, starting 30 s
		// from now.
		mgr.setRepeating(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(),
		        AlarmManager.INTERVAL_FIFTEEN_MINUTES/30, pi);
	}
}
