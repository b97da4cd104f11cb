/*
 * Tests the backup manager on nandroid backups the test writes itself, reaching it as a user does:
 * main screen, the Recovery entry, then Recovery's restore entry. setUp mounts the card, resets
 * process state, runs the trial, stores a recovery version and a selected device, starts the
 * server and downloads the device data, which must succeed before any backup is listed.
 * openBackups keeps Recovery, the record of the chooser's start and the chooser's controller in
 * fields, so a test can hand the chooser's result back to Recovery or recreate the chooser.
 * backup() writes partition files with a matching nandroid.md5, and row() turns a backup's list
 * row into text.
 */
package ext.recovery.updater;

import static ext.recovery.updater.TestSupport.awaitDialog;
import static ext.recovery.updater.TestSupport.chooseBackupMenuEntry;
import static ext.recovery.updater.TestSupport.controlFile;
import static ext.recovery.updater.TestSupport.idle;
import static ext.recovery.updater.TestSupport.latestDialog;
import static ext.recovery.updater.TestSupport.message;
import static ext.recovery.updater.TestSupport.md5Hex;
import static ext.recovery.updater.TestSupport.positionOfBackup;
import static ext.recovery.updater.TestSupport.press;
import static ext.recovery.updater.TestSupport.tapEntry;
import static ext.recovery.updater.TestSupport.tick;
import static ext.recovery.updater.TestSupport.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Environment;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The backup manager (jobs F1 to F5), opened from Recovery's restore entry with the trial running,
 * on nandroid backups made under the card's clockworkmod/backup folder.
 */
@RunWith(RobolectricTestRunner.class)
public class BackupsTest {
    private DataPool pool;
    private File backups;
    /**
     * Set by openBackups; the two-partition restore test gives it the chooser's result.
     */
    private Recovery recovery;
    /**
     * The start-for-result record of the chooser; its intent is needed to route the chooser's
     * result back to Recovery.
     */
    private ShadowActivity.IntentForResult chooserStart;
    /**
     * Kept so a test can recreate the chooser as a turned screen would.
     */
    private ActivityController<BackupChooser> chooserController;

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        pool = (DataPool) RuntimeEnvironment.getApplication();
        TestSupport.freshProcess();
        TestSupport.runningTrial(pool, 6);
        // a recovery that knows tar backups and single partitions, the phone recognised before
        pool.getPreferences().edit().putString("ext_version", "1005.3.0").putBoolean("device_selected", true)
                .putString("devicename", "robolectric").commit();
        // Started after the preferences above are written, so the device data download that
        // follows runs with the version and device name already set; it must return true.
        TestSupport.startServer();
        assertTrue(DeviceInfo.downloadDeviceData());
        // Every folder that backup() makes lies below this one.
        backups = new File(Environment.getExternalStorageDirectory(), "clockworkmod/backup");
    }

    // F1
    @Test
    public void listShowsEachBackupWithItsPartitions() throws Exception {
        // Two backups with different partitions, so each row must list only its own.
        backup("full", "boot.img", "system.ext4.tar", "data.ext4.tar", "cache.ext4.tar");
        backup("apps", "data.ext4.tar");
        BackupChooser chooser = openBackups();

        String full = row(chooser, "full");
        for (String partition : new String[] {"boot", "system", "data", "cache"}) {
            assertTrue(full, full.contains(partition));
        }
        // Partition files named like system.ext4.tar give the row its tar and ext4 type.
        assertTrue(full, full.contains("Type: tar | ext4"));
        String apps = row(chooser, "apps");
        // The apps row lists only data after the containing-backups label, and system must not
        // appear.
        assertTrue(apps, apps.contains(chooser.getString(R.string.backupchooser_containing_backups) + " data"));
        assertFalse(apps, apps.contains("system"));
    }

    // F2
    @Test
    public void twoChosenPartitionsAreRestoredThroughRecoverysScript() throws Exception {
        File full = backup("full", "boot.img", "system.ext4.tar", "data.ext4.tar", "cache.ext4.tar");
        // Written before the chooser opens, so it reads these values when it builds its dialogs.
        pool.getPreferences().edit().putBoolean("app_use_advanced_mode", true).putBoolean("restore_dlg_backup", false).commit();
        BackupChooser chooser = openBackups();

        chooseBackupMenuEntry(chooser, "full", R.string.backupchooser_restore);
        // the first time, a word on the in-app md5 check, which then runs before the restore dialog
        press(awaitDialog(chooser.getString(R.string.backupchooser_restore_md5_check)), AlertDialog.BUTTON_POSITIVE);
        // Accepting the md5 note runs the in-app check; only after it does the restore dialog for
        // the full backup appear.
        AlertDialog restore = awaitDialog(chooser.getString(R.string.backupchooser_about_to_restore) + " full");
        // Ticking the all row first clears every partition, so only the two ticked after it stay
        // chosen.
        tick(restore, R.string.restore_dlg_all); // unticks every partition
        tick(restore, R.string.restore_dlg_system);
        tick(restore, R.string.restore_dlg_data);
        press(restore, AlertDialog.BUTTON_POSITIVE);
        // Positive finishes the chooser with a result; Robolectric does not deliver it, so it is
        // handed to Recovery with the recorded start intent.
        assertTrue(chooser.isFinishing());
        shadowOf(recovery).receiveResult(chooserStart.intent, shadowOf(chooser).getResultCode(),
                shadowOf(chooser).getResultIntent());
        idle();
        press(latestDialog(), AlertDialog.BUTTON_POSITIVE); // commit and reboot

        String xml = controlFile();
        // The action must name the custom mode, the backup's path, md5dis true and exactly system
        // and data, in this order and with nothing between them.
        assertTrue(xml, xml.contains("<type>restore</type><mode>custom</mode><path>" + full.getPath()
                + "</path><md5dis>true</md5dis><system>true</system><data>true</data></action>"));
        // split with limit -1 keeps trailing empty pieces, so n occurrences give n+1 pieces; one
        // restore action gives 2 pieces and a count of 1.
        assertEquals(xml, 1, xml.split("<type>restore</type>", -1).length - 1);
        // Committing ends Recovery with the reboot_recovery result code.
        assertEquals(R.integer.reboot_recovery, shadowOf(recovery).getResultCode());
    }

    // F3
    @Test
    public void deleteRemovesTheBackupFolder() throws Exception {
        // A second backup stays, to show that delete removes only the chosen folder.
        File old = backup("old", "boot.img", "system.ext4.tar");
        backup("kept", "boot.img");
        BackupChooser chooser = openBackups();

        chooseBackupMenuEntry(chooser, "old", R.string.backupchooser_delete);
        AlertDialog confirm = latestDialog();
        // The confirm message is the confirm text, a space, the backup name and " ?".
        assertEquals(chooser.getString(R.string.backupchooser_delete_confirm) + " old ?", message(confirm));
        press(confirm, AlertDialog.BUTTON_POSITIVE);

        assertEquals(chooser.getString(R.string.backupchooser_deleted), message(latestDialog()));
        assertFalse(old.exists());
        // positionOfBackup gives -1 once the row is gone, so the list is refreshed as well as the
        // folder removed.
        assertEquals(-1, positionOfBackup(chooser, "old"));
        assertTrue(positionOfBackup(chooser, "kept") >= 0);
    }

    // F4
    @Test
    public void convertRewritesTheFsinfoOfTheBackup() throws Exception {
        File dir = backup("old", "system.ext3.tar", "data.ext3.tar", "cache.ext3.tar", "sd-ext.ext3.tar");
        // fsinfo holds a mount point and a file system per line, separated by a tab; here sd-ext
        // on ext3.
        write(new File(dir, "fsinfo"), "/sd-ext\text3\n");
        BackupChooser chooser = openBackups();
        assertTrue(row(chooser, "old"), row(chooser, "old").contains("| ext3"));

        chooseBackupMenuEntry(chooser, "old", R.string.backupchooser_convert_ctx);
        // Positive takes the first offered choice, ext4.
        press(latestDialog(), AlertDialog.BUTTON_POSITIVE); // ext4, the first choice

        assertEquals(chooser.getString(R.string.backupchooser_convert_backup_success), message(latestDialog()));
        String fsinfo = new String(Files.readAllBytes(new File(dir, "fsinfo").toPath()), StandardCharsets.UTF_8);
        assertTrue(fsinfo, fsinfo.startsWith("/sd-ext\text4\n"));
        // No ext3 may remain anywhere in fsinfo, and the row must show ext4 afterwards.
        assertFalse(fsinfo, fsinfo.contains("ext3"));
        assertTrue(row(chooser, "old"), row(chooser, "old").contains("Type: tar | ext4"));
    }

    // F5
    @Test
    public void changedFileFailsTheMd5CheckAndCorrectingMakesItPass() throws Exception {
        File dir = backup("nightly", "boot.img", "system.ext4.tar", "data.ext4.tar");
        File data = new File(dir, "data.ext4.tar");
        // Overwritten after backup() stored its sum, so only data.ext4.tar fails against
        // nandroid.md5.
        write(data, "data changed later");
        BackupChooser chooser = openBackups();

        chooseBackupMenuEntry(chooser, "nightly", R.string.backupchooser_md5sum);
        AlertDialog mismatch = awaitDialog(chooser.getString(R.string.message_backupchooser_md5_notok));
        // The mismatch dialog names the one file that failed.
        assertEquals("data.ext4.tar", message(mismatch));
        press(mismatch, AlertDialog.BUTTON_POSITIVE); // proceed with the other files
        press(awaitDialog(chooser.getString(R.string.backupchooser_md5_notallok)), AlertDialog.BUTTON_POSITIVE);
        press(awaitDialog(chooser.getString(R.string.backupchooser_md5sums_corrected)), AlertDialog.BUTTON_POSITIVE);

        String md5 = new String(Files.readAllBytes(new File(dir, "nandroid.md5").toPath()), StandardCharsets.UTF_8);
        // Lines keep md5sum's format of hex sum, two spaces, file name and newline; the data line
        // now carries the changed file's sum, and boot keeps its own.
        assertTrue(md5, md5.contains(md5Hex(data) + "  data.ext4.tar\n"));
        assertTrue(md5, md5.contains(md5Hex(new File(dir, "boot.img")) + "  boot.img\n"));
        chooseBackupMenuEntry(chooser, "nightly", R.string.backupchooser_md5sum);
        // Checked again against the corrected list, every file matches.
        awaitDialog(chooser.getString(R.string.backupchooser_md5_allok));
    }

    // --- faults

    // the restore rows of a backup without boot start one place earlier; each row's choice is still
    // kept under its own partition's key
    @Test
    public void restoreChoicesAreKeptPerPartitionWhenBootIsAbsent() throws Exception {
        backup("noboot", "system.ext4.tar", "data.ext4.tar", "cache.ext4.tar");
        SharedPreferences prefs = pool.getPreferences();
        // With the in-app md5 check off, the restore dialog opens at once, without the note and
        // check seen in the two-partition restore.
        prefs.edit().putBoolean("app_use_advanced_mode", true).putBoolean("app_restore_checkmd5_inapp", false)
                .putBoolean("restore_dlg_backup", false).commit();
        BackupChooser chooser = openBackups();

        chooseBackupMenuEntry(chooser, "noboot", R.string.backupchooser_restore);
        AlertDialog restore = latestDialog();
        tick(restore, R.string.restore_dlg_all);
        // Without a boot row the data row sits one place earlier; ticking it must still store true
        // under restore_dlg_data and not under a neighbouring partition's key.
        tick(restore, R.string.restore_dlg_data);
        press(restore, AlertDialog.BUTTON_POSITIVE);

        assertTrue(prefs.getBoolean("restore_dlg_data", false));
        assertFalse(prefs.getBoolean("restore_dlg_system", true));
        assertFalse(prefs.getBoolean("restore_dlg_cache", true));
        // Each getBoolean default is the opposite of the expected value, so a key that was never
        // written fails as well.
        assertTrue(prefs.getBoolean("restore_dlg_boot", true)); // no boot row: left as it was
    }

    // the chooser turned while its question is up: the question of the first window is not shown
    // again, and the turned one asks it anew
    @Test
    public void questionOpenWhenTheChooserTurnsIsNotShownAgain() throws Exception {
        File old = backup("old", "boot.img");
        BackupChooser chooser = openBackups();
        chooseBackupMenuEntry(chooser, "old", R.string.backupchooser_delete);
        AlertDialog first = latestDialog();

        // recreate destroys the chooser while its delete question is up; that question must close
        // and not come back.
        chooserController.recreate();
        assertFalse(first.isShowing());
        // The new chooser asks anew, and confirming that question deletes the folder.
        chooseBackupMenuEntry(chooserController.get(), "old", R.string.backupchooser_delete);
        press(latestDialog(), AlertDialog.BUTTON_POSITIVE);
        assertFalse(old.exists());
    }

    // --- the app as a user drives it

    // main screen -> Recovery -> restore: the backup chooser that Recovery starts for its result
    private BackupChooser openBackups() {
        // The Recovery entry starts Recovery for a result; its recorded intent builds the
        // activity.
        RecoveryControl control = TestSupport.launch();
        tapEntry(control, R.string.recovery);
        recovery = Robolectric.buildActivity(Recovery.class,
                shadowOf(control).getNextStartedActivityForResult().intent).setup().get();
        tapEntry(recovery, R.string.recovery_menu_restore);
        // Recovery starts the chooser for a result; the record is kept so receiveResult can use
        // its intent later.
        chooserStart = shadowOf(recovery).getNextStartedActivityForResult();
        // Confirms the restore entry started the chooser and no other screen.
        assertEquals(BackupChooser.class.getName(), chooserStart.intent.getComponent().getClassName());
        chooserController = Robolectric.buildActivity(BackupChooser.class, chooserStart.intent).setup();
        return chooserController.get();
    }

    // a nandroid backup: the partition files and nandroid.md5 with their sums
    private File backup(String name, String... files) throws Exception {
        File dir = new File(backups, name);
        StringBuilder sums = new StringBuilder();
        for (String file : files) {
            // Each file's content names the file and the backup, so same-named files of different
            // backups have different sums.
            write(new File(dir, file), file + " of " + name);
            // Each sum is taken from the file just written, so nandroid.md5 matches until a test
            // changes a file.
            sums.append(md5Hex(new File(dir, file))).append("  ").append(file).append('\n');
        }
        write(new File(dir, "nandroid.md5"), sums.toString());
        return dir;
    }

    // the texts of the backup's row as the list shows it
    private static String row(BackupChooser chooser, String name) {
        int i = positionOfBackup(chooser, name);
        assertTrue("no backup " + name, i >= 0);
        // getView without a view to reuse builds a fresh row for position i.
        android.view.View view = chooser.getListAdapter().getView(i, null, chooser.getListView());
        StringBuilder text = new StringBuilder();
        // The four text views are joined by newlines, so contains checks can look through all of a
        // row at once.
        for (int id : new int[] {R.id.TextView01, R.id.TextView02, R.id.TextView03, R.id.TextView04}) {
            text.append(((TextView) view.findViewById(id)).getText()).append('\n');
        }
        return text.toString();
    }
}
