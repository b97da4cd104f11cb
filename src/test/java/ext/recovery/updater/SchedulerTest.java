/*
 * Checks under Robolectric that the update schedule sets, cancels and restores an AlarmManager
 * alarm, and that the check service posts notifications for what the server offers. setUp mounts
 * external storage, resets the app's static fields through TestSupport.freshProcess, starts the
 * update server on a fresh copy of its data and records a trial begun six minutes ago. Each test
 * then drives one entry point: the schedule spinner, a service start with the alarm's intent, the
 * boot broadcast or the reschedule broadcast. It reads the result back from the ShadowAlarmManager
 * captured in setUp, the boot receiver's component state or the posted notifications.
 */
package ext.recovery.updater;

import static ext.recovery.updater.TestSupport.await;
import static ext.recovery.updater.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.widget.Spinner;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Scheduled update checks (jobs D1 to D3): the schedule screen, the check service on its alarm, and
 * the alarm set again after boot and on the reschedule broadcast.
 */
@RunWith(RobolectricTestRunner.class)
public class SchedulerTest {

    /**
     * One hour in milliseconds: 8 * HOUR = 28,800,000 is the interval expected for spinner
     * position 2, and 24 * HOUR is the interval expected for stored schedule 1 after boot.
     */
    private static final long HOUR = 3600000L;

    private DataPool pool;
    private SharedPreferences prefs;
    private File serverData;
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() throws Exception {
        // Storage is reported as mounted before anything touches the app, so code that checks
        // Environment.getExternalStorageState sees a card.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        pool = (DataPool) RuntimeEnvironment.getApplication();
        prefs = pool.getPreferences();
        // The app keeps state in static fields that outlive a single test, so each test starts as
        // a new process would.
        TestSupport.freshProcess();
        // The returned folder is a temporary copy of the server data, so a test can add versions
        // or files to it without touching the default data.
        serverData = TestSupport.startServer();
        // Stores an accepted EULA, the first-start flags and a trial start six minutes before now.
        TestSupport.runningTrial(pool, 6);
        // The shadow records every alarm the app sets; alarmFor inspects that record.
        alarms = shadowOf((AlarmManager) pool.getSystemService(Context.ALARM_SERVICE));
    }

    // the one alarm set, for an intent with that action
    private ScheduledAlarm alarmFor(String action, long interval) {
        // Requires exactly one alarm, with the given action, RTC_WAKEUP type and repeat interval,
        // and a first trigger after now but at most ten minutes past one interval; for 8 hours the
        // latest allowed trigger is now + 28,800,000 + 600,000 ms.
        assertEquals(1, alarms.getScheduledAlarms().size());
        ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(action, shadowOf(alarm.operation).getSavedIntent().getAction());
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertEquals(interval, alarm.interval);
        long now = System.currentTimeMillis();
        assertTrue(alarm.triggerAtTime > now && alarm.triggerAtTime <= now + interval + 10 * 60000L);
        return alarm;
    }

    // D1
    @Test
    public void choosingAScheduleSetsTheAlarmAndOffCancelsIt() {
        // setup() runs create, start and resume, so the spinner exists and its listener is
        // attached before a selection is made.
        ScheduleSettings settings = Robolectric.buildActivity(ScheduleSettings.class).setup().get();
        Spinner schedule = (Spinner) settings.findViewById(R.id.spinnerSchedule);
        ComponentName bootReceiver = new ComponentName(pool, SchedulerSetupReceiver.class);

        // Position 2 is stored as app_schedule 2 once the looper has run the selection callback;
        // it must give an 8-hour service alarm and an enabled boot receiver.
        schedule.setSelection(2);
        idle();
        assertEquals(2, prefs.getInt("app_schedule", 0));
        ScheduledAlarm alarm = alarmFor("EXT_Scheduler", 8 * HOUR);
        assertTrue(shadowOf(alarm.operation).isServiceIntent());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                pool.getPackageManager().getComponentEnabledSetting(bootReceiver));

        // Position 0 switches the schedule off: no alarm may remain and the boot receiver must be
        // disabled again.
        schedule.setSelection(0);
        idle();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                pool.getPackageManager().getComponentEnabledSetting(bootReceiver));
    }

    // D2
    @Test
    public void theCheckServicePostsANotificationForANewerServedVersion() throws Exception {
        // the phone runs RC 2; the server now has RC 4
        prefs.edit().putString("devicename", "robolectric").putString("ext_version", "1005.2.0")
                .putString("ext_build", "0").commit();
        // serveSection inserts a section for 1005.4.0 named "RC 4" before the news in the copied
        // data.xml, and the one-byte zip below gives that version a file under
        // versions/robolectric/ng.
        TestSupport.serveSection(serverData, "1005.4.0", "RC 4");
        new File(serverData, "versions/robolectric/ng").mkdirs();
        Files.write(new File(serverData, "versions/robolectric/ng/1005.4.0.zip").toPath(), new byte[] {1});

        // the alarm's intent, as Android delivers it
        ServiceController<UpdateNotifService> service = Robolectric.buildService(UpdateNotifService.class,
                new Intent("EXT_Scheduler").setPackage(pool.getPackageName())).create().startCommand(0, 1);
        // await runs the main looper every 20 ms, for up to 90 seconds, until the service has
        // stopped itself, because the check's results reach the looper from another thread.
        NotificationManager manager = (NotificationManager) pool.getSystemService(Context.NOTIFICATION_SERVICE);
        await(() -> shadowOf(service.get()).isStoppedBySelf());

        // Notification id 2 must hold the update: its text is the served section name, and its
        // content intent opens RecoveryControl with update_available set; id 1 must hold the news.
        Notification update = shadowOf(manager).getNotification(2);
        assertEquals("RC 4", String.valueOf(update.extras.getCharSequence(Notification.EXTRA_TEXT)));
        Intent open = shadowOf(update.contentIntent).getSavedIntent();
        assertEquals(RecoveryControl.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra("update_available", false));
        // and the served news
        assertTrue(shadowOf(shadowOf(manager).getNotification(1).contentIntent).getSavedIntent()
                .getBooleanExtra("news_available", false));
    }

    // D3
    @Test
    public void bootSetsTheScheduledAlarmAgain() {
        // Schedule 1 with a start time of now; after boot, the alarm is expected back with a
        // 24-hour interval.
        prefs.edit().putInt("app_schedule", 1).putLong("app_schedule_start", System.currentTimeMillis()).commit();

        pool.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();

        assertTrue(shadowOf(alarmFor("EXT_Scheduler", 24 * HOUR).operation).isServiceIntent());
    }

    @Test
    public void rescheduleBroadcastStartsTheCheckAndSetsItsAlarmAgain() {
        // The receiver must both start UpdateNotifService and set a broadcast alarm with its own
        // action again, at INTERVAL_FIFTEEN_MINUTES / 30 = 900,000 / 30 = 30,000 ms.
        pool.sendBroadcast(new Intent("EXT_ReScheduleReceiver").setPackage(pool.getPackageName()));
        idle();

        assertEquals(UpdateNotifService.class.getName(),
                shadowOf(pool).getNextStartedService().getComponent().getClassName());
        assertTrue(shadowOf(alarmFor("EXT_ReScheduleReceiver", AlarmManager.INTERVAL_FIFTEEN_MINUTES / 30).operation)
                .isBroadcastIntent());
    }
}
