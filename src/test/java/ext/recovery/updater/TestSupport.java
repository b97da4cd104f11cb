package ext.recovery.updater;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.UpdateServer;

/**
 * What the tests share: a running trial in the prefs, the update-server stand-in on a fresh copy of
 * its data folder, and the device stand-in's folder with the log of what it was asked.
 */
final class TestSupport {
    static final File DEVICE_ROOT = new File(System.getenv("DEVICE_ROOT"));

    static {
        // the stand-in phone has busybox installed in /system/xbin, where the app looks for it
        Path busybox = new File("/system/xbin/busybox").toPath();
        if (!Files.exists(busybox) || Files.isSymbolicLink(busybox)) {
            try {
                Files.createDirectories(busybox.getParent());
                Files.deleteIfExists(busybox);
                Files.createSymbolicLink(busybox,
                        new File(System.getProperty("basedir", "."), "stubs/device/bin/busybox").getAbsoluteFile().toPath());
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private TestSupport() {
    }

    // the state that the app stores when a trial starts
    static void startTrial(SharedPreferences prefs) {
        prefs.edit().putLong("address", System.currentTimeMillis()).putString("sector", "trial")
                .putBoolean("trial_no", false).putBoolean("expired", false).commit();
    }

    // a user who accepted the EULA, answered the first-start questions and started the trial
    // minutesAgo minutes ago
    static void runningTrial(DataPool pool, int minutesAgo) {
        SharedPreferences prefs = pool.getPrefs();
        startTrial(prefs);
        prefs.edit().putLong("address", System.currentTimeMillis() - minutesAgo * 60000L)
                .putBoolean("welcome_20_shown", true).putBoolean("trial_shown", true)
                .putBoolean("app_start_check_updates_asked", true).putBoolean("app_use_advanced_mode_asked", true)
                .putBoolean(UpdaterUtils2.getVersionCode(pool), true).commit();
        pool.getSharedPreferences("eula", 0).edit().putBoolean("eula.accepted", true).commit();
    }

    // the app keeps its state in static fields, which live on from one test to the next: each
    // test starts as a new process would
    static void freshProcess() throws Exception {
        RecoveryControl.license = null;
        RecoveryControl.dialog = null;
        RecoveryControl.connectThread = null;
        RecoveryControl.updateThread = null;
        RecoveryControl.downloadThread = null;
        RecoveryControl.updateRequested = false;
        RecoveryControl.updatePending = false;
        RecoveryControl.checkOnStart = false;
        RecoveryControl.rebootPending = false;
        RecoveryControl.deviceDetectedShown = false;
        RecoveryControl.downloadStarted = false;
        RecoveryControl.retryCount = 0;
        setStatic(RecoveryControl.class, "lastBackPress", 0L);
        setStatic(RecoveryControl.class, "extractDone", false);
        setStatic(SysInterface.class, "initialized", false);
        setStatic(TrialManager.class, "checked", false);
        setStatic(TrialManager.class, "expired", false);
        setStatic(DeviceInfo.class, "device_selected", false);
        Settings.dialog = null;
        FileChooser.currentDir = null;
        setStatic(ExtSettings.class, "settingsManager", null);
        About.alertDialog = null;
        setStatic(About.class, "loadingDialog", null);
        BugReport.alertDialog = null;
        BugReport.progressDialog = null;
        RepoTABActivity.activeDialog = null;
        RepoTABActivity.installDialog = null;
        RepoTABActivity.downloadThread = null;
        RepoTABActivity.downloadStatus = 0;
        RepoTABActivity.inProgress = false;
        RepoTABActivity.downloadingImage = false;
        BackupChooser.currentDialog = null;
        BackupChooser.progressDialog = null;
        BackupChooser.md5Files = null;
        BackupChooser.md5Thread = null;
        BackupChooser.md5Pending = false;
        BackupChooser.md5Results = null;
        BackupChooser.selectedBackup = null;
        clearDeviceLog();
    }

    static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    // starts the main screen as the launcher does
    static RecoveryControl launch() {
        return launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    static RecoveryControl launch(Intent intent) {
        RecoveryControl control = Robolectric.buildActivity(RecoveryControl.class, intent).setup().get();
        idle();
        return control;
    }

    // the device list fetched from the server, the phone detected in it, a recovery installed
    static void knownDevice(DataPool pool) {
        assertTrue(DeviceInfo.downloadDeviceData());
        assertTrue(pool.getDeviceInfo().detectDevice());
        pool.getDeviceInfo().setExtVersion("1005.2.0", "0");
    }

    // taps the entry of a menu list (main screen, Recovery) that has this title
    static void tapEntry(ListActivity list, int title) {
        tap(list, list.getString(title));
    }

    static void tap(ListActivity list, String title) {
        for (int i = 0; i < list.getListAdapter().getCount(); i++) {
            if (title.equals(((ControlItem) list.getListAdapter().getItem(i)).getTitle())) {
                shadowOf(list.getListView()).performItemClick(i);
                idle();
                return;
            }
        }
        throw new AssertionError("no entry " + title);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // runs the main looper until the condition holds (background threads post to it)
    static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            Thread.sleep(20);
        }
        idle();
    }

    static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static String message(AlertDialog dialog) {
        return String.valueOf(shadowOf(dialog).getMessage());
    }

    static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    // starts the server stand-in on a fresh copy of stubs/server/data and returns that copy
    static File startServer() throws IOException {
        Path data = Files.createTempDirectory("server");
        try (Stream<Path> files = Files.walk(UpdateServer.DEFAULT_DATA.toPath())) {
            for (Path from : (Iterable<Path>) files::iterator) {
                Path to = data.resolve(UpdateServer.DEFAULT_DATA.toPath().relativize(from).toString());
                if (Files.isDirectory(from))
                    Files.createDirectories(to);
                else
                    Files.copy(from, to, StandardCopyOption.REPLACE_EXISTING);
            }
        }
        UpdateServer.start(data.toFile());
        return data.toFile();
    }

    // what the device stand-in was asked, "" when nothing
    static String deviceLog() throws IOException {
        File log = new File(DEVICE_ROOT, "log");
        return log.exists() ? new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8) : "";
    }

    // forgets what the device stand-in was asked
    static void clearDeviceLog() {
        new File(DEVICE_ROOT, "log").delete();
    }
}
