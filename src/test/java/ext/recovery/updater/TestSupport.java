package ext.recovery.updater;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ContextMenu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.util.ArrayDeque;
import java.util.Comparator;
import java.util.Deque;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.UpdateServer;

/**
 * What the tests share: a running trial in the prefs, the update-server stand-in on a fresh copy of
 * its data folder, and the device stand-in's folder with the log of what it was asked.
 */
final class TestSupport {
    static final File DEVICE_ROOT = new File(System.getenv("DEVICE_ROOT"));
    // the script for the recovery, on the phone's cache partition
    static final File CONTROL_FILE = new File(DEVICE_ROOT, "cache/4ext/.control");

    // what a run lays on this machine outside target/, undone last first when the run ends, so that
    // the machine is left as it was
    private static final Deque<Undo> undoAtExit = new ArrayDeque<Undo>();

    private interface Undo {
        void run() throws IOException;
    }

    static {
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            synchronized (undoAtExit) {
                for (Undo undo : undoAtExit) {
                    try {
                        undo.run();
                    } catch (IOException e) {
                        System.err.println("left on this machine: " + e);
                    }
                }
            }
        }));
        layBusybox();
    }

    // the stand-in phone has busybox installed in /system/xbin, where the app looks for it; the
    // link, and the folders made for it, are taken away at the end
    private static void layBusybox() {
        Path busybox = Paths.get("/system/xbin/busybox");
        if (Files.exists(busybox))
            return;
        try {
            synchronized (undoAtExit) {
                Deque<Path> missing = new ArrayDeque<Path>();
                for (Path dir = busybox.getParent(); !Files.exists(dir); dir = dir.getParent())
                    missing.push(dir);
                for (Path dir : missing) {
                    Files.createDirectory(dir);
                    undoAtExit.push(() -> Files.delete(dir));
                }
                // a link left dangling is put back as it was
                if (Files.isSymbolicLink(busybox)) {
                    Path before = Files.readSymbolicLink(busybox);
                    Files.delete(busybox);
                    undoAtExit.push(() -> Files.createSymbolicLink(busybox, before));
                }
                Files.createSymbolicLink(busybox,
                        new File(System.getProperty("basedir", "."), "stubs/device/bin/busybox").getAbsoluteFile().toPath());
                undoAtExit.push(() -> Files.delete(busybox));
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    interface Body {
        void run() throws Exception;
    }

    // runs the body on a phone without busybox: the stand-in's link is put aside, the app looks for
    // busybox again, and the link is put back afterwards
    static void withoutBusybox(Body body) throws Exception {
        Path busybox = Paths.get("/system/xbin/busybox");
        Path aside = busybox.resolveSibling(".busybox-aside");
        Files.move(busybox, aside);
        try {
            setStatic(DeviceInfo.class, "busyboxPath", null);
            setStatic(DeviceInfo.class, "found_busybox", false);
            body.run();
        } finally {
            Files.move(aside, busybox, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    // the phone's su refuses root access
    static void refuseRoot() throws IOException {
        File deniedSu = new File(DEVICE_ROOT, "denied-su");
        write(deniedSu, "#!/bin/sh\necho 'Permission denied' >&2\nexit 1\n");
        deniedSu.setExecutable(true);
        SysInterface.setShellCommand(new String[] {deniedSu.getPath(), "-c"});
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
        SharedPreferences prefs = pool.getPreferences();
        startTrial(prefs);
        prefs.edit().putLong("address", System.currentTimeMillis() - minutesAgo * 60000L)
                .putBoolean("welcome_20_shown", true).putBoolean("trial_shown", true)
                .putBoolean("app_start_check_updates_asked", true).putBoolean("app_use_advanced_mode_asked", true)
                .putBoolean(UpdaterUtils.getVersionCode(pool), true).commit();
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
        RecoveryControl.updaterUpdateAvailable = false;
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
        setStatic(RecoveryControl.class, "busyboxWarned", false);
        Settings.dialog = null;
        Recovery.zipQueue.clear();
        Recovery.restoreInstall = false;
        Recovery.currentDialog = null;
        Recovery.confirmDialog = null;
        Recovery.zipInstallThread = null;
        Recovery.flashThread = null;
        ZipChooser.currentDir = null;
        ZipChooser.dirHistory = null;
        ZipChooser.progressDialog = null;
        FileChooser.currentDir = null;
        FileChooser.dirHistory = null;
        FileChooser.prepareDialog = null;
        FileChooser.alertDialog = null;
        FileChooser.progressDialog = null;
        FileChooser.fromNgTheme = false;
        setStatic(FileChooser.class, "themeThread", null);
        CustomizeLooks.dialog = null;
        setStatic(ExtSettings.class, "settingsManager", null);
        About.alertDialog = null;
        setStatic(About.class, "loadingDialog", null);
        BugReport.alertDialog = null;
        BugReport.progressDialog = null;
        RepoTABActivity.activeDialog = null;
        RepoTABActivity.installDialog = null;
        RepoTABActivity.downloadThread = null;
        RepoTABActivity.retryCount = 0;
        RepoTABActivity.downloadingZipOnly = false;
        RepoTABActivity.flashingPendingImage = false;
        BackupChooser.currentDialog = null;
        BackupChooser.progressDialog = null;
        BackupChooser.md5Files = null;
        BackupChooser.md5Thread = null;
        BackupChooser.md5Mismatch = false;
        BackupChooser.md5Results = null;
        BackupChooser.selectedBackup = null;
        clearDeviceLog();
        CONTROL_FILE.delete();
    }

    static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    // a chooser's folder scan that `start` begins has listed its folder and is held before it adds
    // its level, under the lock that it adds with, while `then` runs; afterwards the scan ends and
    // what it posted is shown
    static void whileScanning(Class<?> chooser, Body start, Body then) throws Exception {
        Field latest = chooser.getDeclaredField("scanThread");
        latest.setAccessible(true);
        Thread scan;
        synchronized (chooser) {
            start.run();
            scan = (Thread) latest.get(null);
            while (scan.getState() != Thread.State.BLOCKED && scan.isAlive()) {
                Thread.sleep(1);
            }
            then.run();
        }
        scan.join();
        idle();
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
        long end = System.currentTimeMillis() + 90000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            Thread.sleep(20);
        }
        idle();
    }

    // taps the row of a backup in the backup chooser long and chooses the entry with this title from
    // its context menu
    static void chooseBackupMenuEntry(BackupChooser chooser, String backup, int title) {
        int row = positionOfBackup(chooser, backup);
        assertTrue("no backup " + backup, row >= 0);
        RoboMenuItem item = new RoboMenuItem(chooser) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(null, row, row);
            }
        };
        item.setTitle(chooser.getString(title));
        chooser.onContextItemSelected(item);
        idle();
    }

    // the backup's row in the backup chooser, -1 when it is not listed
    static int positionOfBackup(BackupChooser chooser, String backup) {
        for (int i = 0; i < chooser.getListAdapter().getCount(); i++) {
            if (((BackupEntry) chooser.getListAdapter().getItem(i)).getName().equals(backup)) {
                return i;
            }
        }
        return -1;
    }

    // a finger down and up on the view at x, y
    static void touch(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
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

    // the latest dialog is up and its title or message begins with the text
    static boolean dialogSays(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog) && dialog.isShowing()
                && (String.valueOf(shadowOf((AlertDialog) dialog).getTitle()).startsWith(text)
                        || message((AlertDialog) dialog).startsWith(text));
    }

    // waits for a dialog that says the text (background threads show it) and returns it
    static AlertDialog awaitDialog(String text) throws InterruptedException {
        await(() -> dialogSays(text));
        return latestDialog();
    }

    // ticks the row with this label in a multi-choice dialog
    static void tick(AlertDialog dialog, String label) {
        ListView list = dialog.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i).toString().equals(label)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no row " + label);
    }

    static void tick(AlertDialog dialog, int label) {
        tick(dialog, dialog.getContext().getString(label));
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
        synchronized (undoAtExit) {
            undoAtExit.push(() -> deleteTree(data));
        }
        UpdateServer.start(data.toFile());
        // another run that held the port until it ended has taken its busybox link away
        layBusybox();
        return data.toFile();
    }

    private static void deleteTree(Path top) throws IOException {
        try (Stream<Path> files = Files.walk(top)) {
            for (Path path : (Iterable<Path>) files.sorted(Comparator.reverseOrder())::iterator)
                Files.delete(path);
        }
    }

    // a new version in the server's data.xml
    static void serveSection(File serverData, String version, String name) throws IOException {
        replaceInFile(new File(serverData, "data.xml"), "<news>", "<section><internal_version>" + version
                + "</internal_version><name>" + name + "</name><build>0</build><enabled>true</enabled>"
                + "<Date>01.05.12</Date><num_downloads>1</num_downloads></section><news>");
    }

    static void replaceInFile(File file, String text, String replacement) throws IOException {
        write(file, new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).replace(text, replacement));
    }

    static void write(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    static String md5Hex(File file) throws Exception {
        return md5Hex(Files.readAllBytes(file.toPath()));
    }

    static String md5Hex(byte[] data) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    // the stand-in tool, as the app downloads it into <app_dir>/tools
    static File toolDownloaded(String name) throws IOException {
        File tool = new File(DeviceInfo.getAppDir() + "/tools/" + name);
        Files.copy(new File("stubs/device/bin/" + name).toPath(), tool.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return tool;
    }

    // the script that Recovery committed for the recovery
    static String controlFile() throws IOException {
        return new String(Files.readAllBytes(CONTROL_FILE.toPath()), StandardCharsets.UTF_8);
    }

    // what the device stand-in was asked, "" when nothing
    static String deviceLog() {
        File log = new File(DEVICE_ROOT, "log");
        try {
            return log.exists() ? new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8) : "";
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // forgets what the device stand-in was asked
    static void clearDeviceLog() {
        new File(DEVICE_ROOT, "log").delete();
    }
}
