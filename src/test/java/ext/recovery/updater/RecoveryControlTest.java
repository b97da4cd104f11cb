/*
 * Drives the main screen, RecoveryControl, through Robolectric one scenario per test: each test
 * sets trial, device and server state, launches the activity, presses dialog buttons or taps list
 * rows by title, then checks the next started activity or service, the preferences, files on disk
 * and the device log. Background work runs on static threads of RecoveryControl (connectThread,
 * downloadThread, updateThread), so tests poll with await until those fields clear or the threads
 * end before asserting. The files under serverData decide what the update server returns, so tests
 * edit them before the screen fetches anything. tearDown stops any trial check thread a test
 * leaves running.
 */
package ext.recovery.updater;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static ext.recovery.updater.TestSupport.await;
import static ext.recovery.updater.TestSupport.idle;
import static ext.recovery.updater.TestSupport.latestDialog;
import static ext.recovery.updater.TestSupport.launch;
import static ext.recovery.updater.TestSupport.message;
import static ext.recovery.updater.TestSupport.press;
import static ext.recovery.updater.TestSupport.tap;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.server.UpdateServer;

/**
 * The main screen as the manifest starts it (jobs A1 to A11), against the update-server and device
 * stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class RecoveryControlTest {

    /**
     * The running application cast to DataPool, the app's own application class, through which
     * tests reach its preferences, package manager and started services.
     */
    private DataPool pool;
    /**
     * The same store the app code reads, so values written before launch() decide which dialogs
     * and rows appear.
     */
    private SharedPreferences prefs;
    /**
     * Folder the server reads from; tests add or edit files here (apkversion, updater.apk,
     * data.xml, versions/...zip) to change what is served.
     */
    private File serverData;

    /**
     * Runs before every test, so each starts with a mounted card, the state freshProcess sets up
     * and a running server.
     */
    @Before
    public void setUp() throws Exception {
        // Mounted is the default for every test; A2 switches it to removed partway through to
        // reach the no-card dialog.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        pool = (DataPool) RuntimeEnvironment.getApplication();
        prefs = pool.getPreferences();
        TestSupport.freshProcess();
        serverData = TestSupport.startServer();
    }

    /**
     * The test thread blocks on join for at most five seconds, so a check thread that will not end
     * cannot hang the run.
     */
    @After
    public void tearDown() throws Exception {
        // ends the trial check thread that a trial start leaves running
        PeriodicCheckThread thread = RecoveryControl.updateThread;
        // Null when the test never started a trial from the dialogs or through a news item.
        if (thread != null) {
            // The new address is written before the interrupt, so the woken thread reads this
            // value and not the trial start.
            prefs.edit().putLong("address", 0L).commit();
            thread.interrupt();
            thread.join(5000);
        }
    }

    /**
     * Reads the rows in adapter order; every item must be a ControlItem or the cast throws, and
     * tests compare against string resources rather than literal text.
     */
    private static List<String> titles(RecoveryControl control) {
        ListView list = control.getListView();
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(((ControlItem) list.getAdapter().getItem(i)).getTitle());
        }
        return titles;
    }

    /**
     * Each call takes one intent off Robolectric's queue of started activities, so a second call
     * sees the next one, or null when none was started.
     */
    private Intent nextActivity(RecoveryControl control) {
        return shadowOf(control).getNextStartedActivity();
    }

    /**
     * Services are started through the application, so their intents are queued on pool rather
     * than on the activity.
     */
    private Intent nextService() {
        return shadowOf(pool).getNextStartedService();
    }

    // runs the reboot service as Android would for the intent, until the device was asked
    private String runRebootService(Intent intent) throws Exception {
        // The device side writes this file when it gets the reboot command; deleting it first
        // makes the wait below end only on this run's write.
        File last = new File(TestSupport.DEVICE_ROOT, "last_reboot");
        last.delete();
        // Flags 0 and start id 1, as for a first start of the service.
        Robolectric.buildService(RebootSrv.class, intent).create().startCommand(0, 1);
        await(() -> last.exists());
        // trim drops the trailing newline, so the result compares to plain words such as
        // "recovery" or "power off".
        return new String(Files.readAllBytes(last.toPath()), StandardCharsets.UTF_8).trim();
    }

    // A1
    @Test
    public void firstStartShowsEulaThenTrialThenChangelog() {
        // No preferences yet, so the first dialog is the license agreement.
        RecoveryControl control = launch();

        AlertDialog eula = latestDialog();
        assertTrue(message(eula).contains("End user license agreement"));
        // Accepting leads straight to the trial dialog; its positive button starts the trial and
        // opens the changelog.
        press(eula, AlertDialog.BUTTON_POSITIVE);

        AlertDialog trial = latestDialog();
        assertTrue(((TextView) trial.findViewById(R.id.trial_text2)).getText().toString().contains("Thanks to"));
        press(trial, AlertDialog.BUTTON_POSITIVE);

        Intent about = nextActivity(control);
        assertEquals(About.class.getName(), about.getComponent().getClassName());
        assertTrue(about.getBooleanExtra("changelog", false));
        assertTrue(prefs.getBoolean("trial_started", false));
        // the trial runs; with the key missing the start time is kept and the sector left unset
        assertTrue(prefs.getLong("address", 0L) > 0L);
        assertFalse(prefs.contains("sector"));
        assertTrue(TrialManager.isLicensed());
    }

    @Test
    public void refusingTheEulaEndsTheApp() {
        // The negative button on the agreement ends the activity.
        RecoveryControl control = launch();

        press(latestDialog(), AlertDialog.BUTTON_NEGATIVE);

        assertTrue(control.isFinishing());
        // The welcome flag is only written on acceptance, so the next start shows the agreement
        // again.
        assertFalse(prefs.contains("welcome_20_shown"));
    }

    // A2
    @Test
    public void laterStartsAskOneQuestionEachAndShowTheNewChangelog() {
        // The trial age value decides the gate: 1 keeps the main list closed and 6 opens it (A3),
        // matching the five-minute gate that A11 crosses with 301000 ms.
        TestSupport.runningTrial(pool, 10);
        // Dropping both asked flags and the key named by the version code makes this launch count
        // as a later start of a new version.
        prefs.edit().remove("app_start_check_updates_asked").remove("app_use_advanced_mode_asked")
                .remove(UpdaterUtils.getVersionCode(pool)).commit();

        RecoveryControl control = launch();
        AlertDialog question = latestDialog();
        // Only the check-on-start question is asked now; the changelog opens alongside it.
        assertEquals(control.getString(R.string.control_check_on_start), message(question));
        Intent changelog = nextActivity(control);
        assertEquals(About.class.getName(), changelog.getComponent().getClassName());
        assertTrue(changelog.getBooleanExtra("changelog", false));
        press(question, AlertDialog.BUTTON_POSITIVE);
        // Agreeing to checks on start opens the schedule settings.
        assertEquals(ScheduleSettings.class.getName(), nextActivity(control).getComponent().getClassName());

        // The second start asks the remaining question and, with the version already recorded,
        // opens no changelog.
        RecoveryControl second = launch();
        AlertDialog advanced = latestDialog();
        assertEquals(second.getString(R.string.welcome_advanced_mode), message(advanced));
        assertNull(nextActivity(second));
        press(advanced, AlertDialog.BUTTON_POSITIVE);
        assertTrue(prefs.getBoolean("app_use_advanced_mode", false));

        // With the card removed the start stops at the no-card dialog, whose OK closes the app.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        RecoveryControl noCard = launch();
        AlertDialog missing = latestDialog();
        assertEquals(noCard.getString(R.string.sd_card_not_mounted), message(missing));
        press(missing, AlertDialog.BUTTON_POSITIVE);
        assertTrue(noCard.isFinishing());
    }

    // A3
    @Test
    public void mainListIsGatedByTheTrialGateAndTapsDispatchByTitle() {
        // A trial younger than the gate hides the recovery row.
        TestSupport.runningTrial(pool, 1);
        RecoveryControl early = launch();
        assertFalse(titles(early).contains(early.getString(R.string.recovery)));

        TestSupport.runningTrial(pool, 6);
        RecoveryControl control = launch();
        List<String> titles = titles(control);
        assertTrue(titles.contains(control.getString(R.string.recovery)));
        assertTrue(titles.contains(control.getString(R.string.themes_and_more)));
        // Eight rows once the gate is passed.
        assertEquals(8, titles.size());

        // tap matches rows by title; the About row's title is the about string, a space, then the
        // app name.
        tap(control, control.getString(R.string.about) + " " + control.getString(R.string.app_name));
        assertEquals(About.class.getName(), nextActivity(control).getComponent().getClassName());

        // back twice within 10 s leaves the app
        control.onBackPressed();
        assertFalse(control.isFinishing());
        control.onBackPressed();
        assertTrue(control.isFinishing());
        // Leaving sends the launcher intent with the finish extra.
        Intent home = nextActivity(control);
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertTrue(home.getBooleanExtra("finish", false));
    }

    // A4
    @Test
    public void rebootWithoutToolsDownloadsThemFromTheServerFirst() throws Exception {
        TestSupport.runningTrial(pool, 6);
        TestSupport.knownDevice(pool);
        RecoveryControl control = launch();

        // Tapping recovery first runs the environment check, which asks the root shell for id.
        tap(control, control.getString(R.string.recovery));
        // the environment check ran the root shell before the entry opened
        assertTrue(TestSupport.deviceLog().contains("su: id\n"));
        Intent recovery = nextActivity(control);
        assertEquals(Recovery.class.getName(), recovery.getComponent().getClassName());

        // The resource value R.integer.reboot_recovery is used as the result code Recovery returns
        // to ask for a reboot.
        shadowOf(control).receiveResult(recovery, R.integer.reboot_recovery, null);
        // Runs the main looper so the missing-tools dialog is shown before it is read.
        idle();
        AlertDialog missing = latestDialog();
        assertEquals(control.getString(R.string.aux_missing), message(missing));
        press(missing, AlertDialog.BUTTON_POSITIVE);
        // The second positive press confirms the download itself.
        press(latestDialog(), AlertDialog.BUTTON_POSITIVE);

        // toolbox, then busybox, downloaded and md5-checked and put where they run, then the reboot
        // goes on
        awaitTools();
        // Each installed tool must match the device's own binary byte for byte.
        for (String tool : new String[] {"toolbox", "busybox"}) {
            assertArrayEquals(tool, Files.readAllBytes(new File("stubs/device/bin/" + tool).toPath()),
                    Files.readAllBytes(new File(DeviceInfo.getAbsoluteFilesDir(), tool).toPath()));
        }
        Intent reboot = nextService();
        assertTrue(reboot.getBooleanExtra("reboot_recovery", false));
    }

    /**
     * busybox is fetched second, so waiting for it and for the download thread to end covers both
     * tools and the start of the reboot service.
     */
    private static void awaitTools() throws InterruptedException {
        File busybox = new File(DeviceInfo.getAbsoluteFilesDir(), "busybox");
        await(() -> busybox.exists() && !RecoveryControl.downloadThread.isAlive());
    }

    @Test
    public void toolsDownloadGivesUpAfterFourTriesWhenTheServerIsDown() throws Exception {
        TestSupport.runningTrial(pool, 6);
        TestSupport.knownDevice(pool);
        prefs.edit().putBoolean("app_ask_internet", false).commit();
        RecoveryControl control = launch();
        tap(control, control.getString(R.string.recovery));
        Intent recovery = nextActivity(control);
        // Starting and stopping the server leaves nothing answering, so every download attempt
        // fails.
        UpdateServer.start(serverData).stop();

        shadowOf(control).receiveResult(recovery, R.integer.reboot_recovery, null);
        // The failure dialog shows after the retries run out, so the wait covers all attempts.
        TestSupport.awaitDialog(control.getString(R.string.download_failed));

        // The counter is back at 0, so the next request gets the full number of tries again.
        assertEquals(0, RecoveryControl.retryCount);
        // no empty toolbox is left for the next try to run
        assertFalse(new File(DeviceInfo.getAppDir() + "/tools/toolbox").exists());
        assertFalse(new File(DeviceInfo.getAbsoluteFilesDir(), "toolbox").exists());
        // No reboot is asked for without the tools.
        assertNull(nextService());

        // with the server back, the next try fetches the tools and reboots
        UpdateServer.start(serverData);
        // The same result code again starts a fresh download that now succeeds.
        shadowOf(control).receiveResult(recovery, R.integer.reboot_recovery, null);
        awaitTools();
        assertTrue(nextService().getBooleanExtra("reboot_recovery", false));
    }

    @Test
    public void withoutBusyboxTheUpdateCheckStopsAtTheMessage() throws Exception {
        TestSupport.runningTrial(pool, 6);
        TestSupport.knownDevice(pool);
        // The whole check runs with busybox absent on the device.
        TestSupport.withoutBusybox(() -> {
            RecoveryControl control = launch();
            tap(control, control.getString(R.string.update_recovery));

            AlertDialog missing = latestDialog();
            assertEquals(control.getString(R.string.busybox_not_exist), message(missing));
            // no fetch of the data started; OK ends the app
            assertNull(RecoveryControl.connectThread);
            assertFalse(DeviceInfo.isDataLoaded());
            // This dialog has only a neutral button, and it ends the app.
            press(missing, AlertDialog.BUTTON_NEUTRAL);
            assertTrue(control.isFinishing());
        });
    }

    @Test
    public void refusedRootShowsTheSuProblemAndOpensNothing() throws Exception {
        TestSupport.runningTrial(pool, 6);
        TestSupport.knownDevice(pool);
        // The device side now refuses the root shell, so the environment check fails before any
        // screen opens.
        TestSupport.refuseRoot();
        RecoveryControl control = launch();

        tap(control, control.getString(R.string.recovery));

        assertEquals(control.getString(R.string.control_su_problem), message(latestDialog()));
        // Nothing was started, since the check failed first.
        assertNull(nextActivity(control));
    }

    // A5
    @Test
    public void deviceIsDetectedFromTheServedListAndConfirmedOnce() throws Exception {
        TestSupport.runningTrial(pool, 6);
        // Marks news version 1, the version the served news carries (see A7), as read, so no news
        // dialog comes up when the data loads.
        prefs.edit().putInt("newsversion", 1).commit();
        // Sets the installed recovery version and build that the update check compares against the
        // served sections.
        pool.getDeviceInfo().setExtVersion("1005.2.0", "0");
        RecoveryControl control = launch();
        String update = control.getString(R.string.update_recovery);

        // No device list yet: the first tap offers to fetch it, and OK runs the fetch on
        // connectThread.
        tap(control, update);
        AlertDialog noList = latestDialog();
        assertEquals(control.getString(R.string.recovery_control_no_device_db), message(noList));
        press(noList, AlertDialog.BUTTON_POSITIVE);
        // connectThread is cleared when the fetch ends, so null means the device has been chosen.
        await(() -> RecoveryControl.connectThread == null);
        assertTrue(DeviceInfo.isDeviceSelected());
        assertEquals("robolectric", DeviceInfo.getDeviceCodename());

        // The second tap asks once to confirm the detected device by its full name, then opens the
        // browser.
        tap(control, update);
        AlertDialog detected = latestDialog();
        assertTrue(message(detected).contains("Robolectric Test Phone"));
        press(detected, AlertDialog.BUTTON_POSITIVE);
        assertEquals(BrowseActivity.class.getName(), nextActivity(control).getComponent().getClassName());

        // The confirmation is not asked again: the browser opens and the latest dialog is still
        // the earlier one.
        tap(control, update);
        assertEquals(BrowseActivity.class.getName(), nextActivity(control).getComponent().getClassName());
        assertSame(detected, latestDialog());
    }

    // A6
    @Test
    public void refreshDatabaseFetchesTheDataAgain() throws Exception {
        TestSupport.runningTrial(pool, 6);
        prefs.edit().putInt("newsversion", 1).commit();
        TestSupport.knownDevice(pool);
        RecoveryControl control = launch();
        // with the server down, the refresh ends with the error and can be run again
        UpdateServer.start(serverData).stop();
        tap(control, control.getString(R.string.refresh_db));
        await(() -> RecoveryControl.connectThread == null);
        assertEquals(control.getString(R.string.error_populatingDB), ShadowToast.getTextOfLatestToast());
        // The progress dialog is dismissed and cleared even when the fetch fails.
        assertNull(control.progressDialog);
        assertFalse(DeviceInfo.isDataLoaded());

        // the server is back, with a new version since
        UpdateServer.start(serverData);
        // Adds a newer section to the served data so the refresh must pick it up.
        TestSupport.serveSection(serverData, "1005.4.0", "RC 4");
        tap(control, control.getString(R.string.refresh_db));
        await(() -> RecoveryControl.connectThread == null);

        assertTrue(DeviceInfo.isDataLoaded());
        assertTrue(DeviceInfo.getSections().toString().contains("1005.4.0"));
        assertNull(control.progressDialog);
    }

    @Test
    public void aTestBuildReleasedSinceIsReportedWithoutAnUpdate() throws Exception {
        TestSupport.runningTrial(pool, 6);
        prefs.edit().putInt("newsversion", 1).commit();
        TestSupport.knownDevice(pool);
        // the phone runs a test build of RC 2, which the server now lists as its release
        pool.getDeviceInfo().setExtVersion("1005.2.0", "5");
        // A zip under the version listing is what marks 1005.2.0 as released on the server.
        TestSupport.write(new File(serverData, "versions/robolectric/ng/1005.2.0.zip"), "zip");
        RecoveryControl control = launch();

        tap(control, control.getString(R.string.refresh_db));
        await(() -> RecoveryControl.connectThread == null);

        // The installed test build has the same version as the release, so it is reported as out
        // of testing and not offered as an update.
        assertTrue(ShadowToast.showedToast(control.getString(R.string.update_4ext_out_of_testing)));
        assertFalse(ShadowToast.showedToast(control.getString(R.string.update_4ext_ng_available)));
    }

    // A7
    @Test
    public void updateCheckShowsNewsThenOffersTheNewApk() throws Exception {
        TestSupport.runningTrial(pool, 6);
        TestSupport.knownDevice(pool);
        // The served app version is 2, above the installed one, so an app update is offered after
        // the news.
        TestSupport.write(new File(serverData, "apkversion"), "2\n");
        byte[] apk = "new updater apk".getBytes(StandardCharsets.UTF_8);
        Files.write(new File(serverData, "updater.apk").toPath(), apk);

        // the news notification of the scheduled check opens the app
        RecoveryControl control = launch(new Intent(pool, RecoveryControl.class).putExtra("news_available", true));
        // The launch extra starts a data fetch at once; the news dialog only shows once
        // connectThread clears.
        await(() -> RecoveryControl.connectThread == null);

        AlertDialog news = latestDialog();
        assertTrue(message(news).contains("RC 3 is out for testing"));
        // Closing the news records its version, 1, as read.
        press(news, AlertDialog.BUTTON_NEUTRAL);
        assertEquals(1, prefs.getInt("newsversion", 0));

        AlertDialog offer = latestDialog();
        assertEquals(control.getString(R.string.update_updater_available), message(offer));
        press(offer, AlertDialog.BUTTON_POSITIVE);

        // downloadStarted goes back to false when the apk is saved and the installer is started.
        await(() -> !RecoveryControl.downloadStarted);
        Intent install = nextActivity(control);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer intent points at the saved file, whose bytes must match what the server
        // sent.
        assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
    }

    @Test
    public void checkOnStartShowsTheNewsOneByOneAndANewsItemMayExtendTheTrial() throws Exception {
        // A trial old enough to have expired, the same age the expiry test uses.
        TestSupport.runningTrial(pool, 4 * 24 * 60);
        prefs.edit().putBoolean("app_start_check_updates", true).putBoolean("app_ask_internet", false).commit();
        // a second news item, about a newer app version, that extends the trial
        TestSupport.replaceInFile(new File(serverData, "data.xml"), "</data>", "<news><version>2</version>"
                + "<name>Version 2 is out</name><body>Try it again.</body><updater>2</updater><extend>yes</extend></news></data>");

        launch();
        // The expired trial is marked at once on launch, before any news arrives.
        assertTrue(prefs.getBoolean("trial_no", false));
        // Waits for the first news item, which also records its version as read.
        AlertDialog first = TestSupport.awaitDialog("Welcome");
        assertEquals(1, prefs.getInt("newsversion", 0));
        press(first, AlertDialog.BUTTON_NEUTRAL);

        // Closing the first item brings up the next one in the served order.
        AlertDialog second = latestDialog();
        assertTrue(message(second).startsWith("Version 2 is out"));
        assertEquals(2, prefs.getInt("newsversion", 0));
        // the trial starts again, set about five minutes ahead, and the 5-minute check runs
        assertFalse(prefs.getBoolean("trial_no", true));
        // The new trial start lies in the future, so the five-minute gate counts from about five
        // minutes ahead.
        assertTrue(prefs.getLong("address", 0L) > System.currentTimeMillis());
        assertTrue(TrialManager.isLicensed());
        assertTrue(RecoveryControl.updateThread.isAlive());
        press(second, AlertDialog.BUTTON_NEUTRAL);
        // The dialog field is cleared after the last news item is closed.
        assertNull(RecoveryControl.dialog);
    }

    // A8
    @Test
    public void zipOpenedFromAFileManagerReachesRecovery() throws Exception {
        TestSupport.runningTrial(pool, 6);
        TestSupport.knownDevice(pool);
        // The path is URL-escaped in the intent; the app must decode %20 before passing it on.
        RecoveryControl control = launch(new Intent(Intent.ACTION_VIEW, Uri.parse("file:///sdcard/My%20Rom.zip")));

        PackageManager pm = pool.getPackageManager();
        // The file-open component stays enabled while the trial runs; the expiry test shows it
        // disabled afterwards.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                pm.getComponentEnabledSetting(new ComponentName(pool, "ext.recovery.updater.openfile")));
        // Recovery is started for a result, so it is read from the for-result queue and not
        // through nextActivity.
        Intent recovery = shadowOf(control).getNextStartedActivityForResult().intent;
        assertEquals(Recovery.class.getName(), recovery.getComponent().getClassName());
        assertTrue(recovery.getBooleanExtra("install_zip", false));
        assertEquals("/sdcard/My Rom.zip", recovery.getStringExtra("path"));
        // Recovery has the zip queued and asks for more
        Robolectric.buildActivity(Recovery.class, recovery).setup();
        assertTrue(Recovery.zipQueue.contains("/sdcard/My Rom.zip"));
        assertTrue(message(latestDialog()).contains("My Rom.zip"));
    }

    // A9
    @Test
    public void recoveryInterfaceRequestWritesTheScriptAndRebootsToRecovery() throws Exception {
        TestSupport.runningTrial(pool, 6);
        TestSupport.knownDevice(pool);
        // With toolbox already in place the request goes straight to the script and the reboot,
        // with no download prompt.
        TestSupport.toolDownloaded("toolbox");
        ArrayList<String> actions = new ArrayList<String>(Arrays.asList("wipe_cache", "wipe_dalvik"));
        // Deleted first so the file read below is the one this launch wrote.
        File control = new File(DeviceInfo.getCacheExtDir(), ".control");
        control.delete();

        // Each action name in the list becomes a line of work in the recovery script.
        launch(new Intent("EXT_RecoveryInterface").putStringArrayListExtra("actions", actions));

        // the script for the recovery, on the phone's cache
        String script = new String(Files.readAllBytes(control.toPath()), StandardCharsets.UTF_8);
        assertTrue(script, script.contains("wipe_dalvik"));
        // The wipe_cache action shows up in the script as a cache entry.
        assertTrue(script, script.contains("cache"));
        Intent reboot = nextService();
        assertTrue(reboot.getBooleanExtra("reboot_recovery", false));
        // The reboot service asks the device for a reboot to recovery.
        assertEquals("recovery", runRebootService(reboot));
    }

    @Test
    public void recoveryInterfaceRequestFromAPropFileIsNotReadTwice() throws Exception {
        TestSupport.runningTrial(pool, 6);
        TestSupport.knownDevice(pool);
        TestSupport.toolDownloaded("toolbox");
        File props = new File(DeviceInfo.getStorageDir(), "request.prop");
        // The request comes as a prop file rather than an actions list.
        TestSupport.write(props, "wipe.dalvik=1\n");

        RecoveryControl control = launch(new Intent("EXT_RecoveryInterface").putExtra("read_from_prop", props.getPath()));

        assertTrue(nextService().getBooleanExtra("reboot_recovery", false));
        // the request had no extras: no "request could not be read" message after the reboot
        AlertDialog last = latestDialog();
        // No dialog at all also passes; only the intent-fail message would show the request was
        // read a second time.
        assertTrue(last == null || !message(last).equals(control.getString(R.string.recovery_control_intent_fail)));
    }

    // A10
    @Test
    public void optionsMenuOpensSettingsAfterTheChecks() throws Exception {
        TestSupport.runningTrial(pool, 6);
        TestSupport.knownDevice(pool);
        RecoveryControl control = launch();

        // Menu item id 0 opens the settings, but only after the environment check has run the root
        // shell.
        assertTrue(shadowOf(control).clickMenuItem(0));

        assertEquals(Settings.class.getName(), nextActivity(control).getComponent().getClassName());
        assertTrue(TestSupport.deviceLog().contains("su: id\n"));
    }

    // A11
    @Test
    public void trialGatePassingRebuildsTheMenu() throws Exception {
        // No trial set up: accepting the agreement and then the trial starts a new trial now,
        // which is still inside the gate.
        RecoveryControl control = launch();
        press(latestDialog(), AlertDialog.BUTTON_POSITIVE);
        press(latestDialog(), AlertDialog.BUTTON_POSITIVE);
        assertFalse(titles(control).contains(control.getString(R.string.recovery)));
        // The check thread the trial start left running; taken now because the field is cleared
        // when the thread ends.
        PeriodicCheckThread check = RecoveryControl.updateThread;

        // five minutes later the check thread finds the gate passed
        prefs.edit().putLong("address", System.currentTimeMillis() - 301000L).commit();
        // Wakes the thread so it checks at once instead of after its wait.
        check.interrupt();
        // Both the thread ending and the field clearing are awaited, since the menu is rebuilt
        // before the field is cleared.
        await(() -> !check.isAlive() && RecoveryControl.updateThread == null);

        assertTrue(titles(control).contains(control.getString(R.string.recovery)));
        assertTrue(titles(control).contains(control.getString(R.string.themes_and_more)));
    }

    @Test
    public void expiredTrialShowsTheDialogAndTakesTheFeaturesAway() throws Exception {
        // A trial that started long enough ago to have expired.
        TestSupport.runningTrial(pool, 4 * 24 * 60);
        RecoveryControl control = launch();

        AlertDialog expired = latestDialog();
        assertEquals(control.getString(R.string.trial_expired), String.valueOf(shadowOf(expired).getTitle()));
        assertTrue(prefs.getBoolean("trial_no", false));
        assertFalse(titles(control).contains(control.getString(R.string.recovery)));
        // Expiry also disables the file-open component that A8 depends on.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                pool.getPackageManager().getComponentEnabledSetting(new ComponentName(pool, "ext.recovery.updater.openfile")));
        press(expired, AlertDialog.BUTTON_POSITIVE);
        // Closing the expiry dialog clears the static dialog field.
        assertNull(RecoveryControl.dialog);
    }

    /**
     * Opens the power menu and returns its dialog; the first opening also stacks a warning dialog
     * on top, so the menu is found by its radio group and not through latestDialog.
     */
    private static AlertDialog openPowerMenu(RecoveryControl control) {
        tap(control, control.getString(R.string.control_power_menu));
        // the power dialog is the one with the radio group
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(R.id.power_radioGroup1) != null) {
                return (AlertDialog) d;
            }
        }
        // Fails the test when no shown dialog holds the radio group.
        throw new AssertionError("no power menu");
    }

    // B1
    @Test
    public void eachPowerMenuChoiceReachesTheDevice() throws Exception {
        TestSupport.runningTrial(pool, 6);
        TestSupport.knownDevice(pool);
        RecoveryControl control = launch();
        // The two arrays pair by index: the extra the service intent must carry and the word the
        // device side writes for that choice; radio child order follows the same order.
        String[] extras = {"reboot_recovery", "reboot_bootloader", "reboot", "reboot_hot", "power_off"};
        String[] done = {"recovery", "bootloader", "reboot", "hot", "power off"};

        for (int choice = 0; choice < extras.length; choice++) {
            AlertDialog menu = openPowerMenu(control);
            // The warning comes only on the first opening; the slow-reboot test sets power_warning
            // beforehand to skip it.
            if (choice == 0) {
                // the first time also warns
                assertEquals(control.getString(R.string.power_warning), message(latestDialog()));
                press(latestDialog(), AlertDialog.BUTTON_POSITIVE);
            }
            RadioGroup group = (RadioGroup) menu.findViewById(R.id.power_radioGroup1);
            group.getChildAt(choice).performClick();
            press(menu, AlertDialog.BUTTON_POSITIVE);

            Intent reboot = nextService();
            assertTrue(extras[choice], reboot.getBooleanExtra(extras[choice], false));
            assertEquals(done[choice], runRebootService(reboot));
        }
    }

    @Test
    public void slowRebootToggleRunsTheRebootThroughTheSlowHelper() throws Exception {
        TestSupport.runningTrial(pool, 6);
        TestSupport.knownDevice(pool);
        prefs.edit().putBoolean("power_warning", true).commit();
        RecoveryControl control = launch();
        AlertDialog menu = openPowerMenu(control);

        ((Button) menu.findViewById(R.id.PowerSwitchBtn)).performClick();
        assertTrue(prefs.getBoolean("app_use_slow_reboot", false));
        press(menu, AlertDialog.BUTTON_POSITIVE);

        runRebootService(nextService());
        String log = TestSupport.deviceLog();
        // With slow reboot on, the service runs the rb helper from the app's files folder through
        // su sh.
        assertTrue(log, log.contains("su: sh '" + DeviceInfo.getAbsoluteFilesDir() + "/rb' "));
    }

    @Test
    public void rebootWithoutRootPostsTheRootAccessNotification() throws Exception {
        TestSupport.runningTrial(pool, 6);
        TestSupport.refuseRoot();

        // The service is started directly, with no screen, to show how a refused root shell is
        // reported.
        Robolectric.buildService(RebootSrv.class, new Intent(pool, RebootSrv.class).putExtra("reboot", true))
                .create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) pool.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is posted under id 1 once the root request has failed.
        await(() -> shadowOf(manager).getNotification(1) != null);

        Notification notification = shadowOf(manager).getNotification(1);
        assertEquals(pool.getString(R.string.control_need_root_access),
                String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE)));
        // Tapping the notification opens the main screen.
        assertEquals(RecoveryControl.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
