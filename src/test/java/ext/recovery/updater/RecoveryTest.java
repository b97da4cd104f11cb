/*
 * Robolectric tests that drive the app's recovery screen the way a user would. Each test launches
 * the main screen, opens Recovery from its entry, and steps through dialogs and the zip or backup
 * chooser. It then checks the XML in the control file, the result code Recovery finishes with, and
 * the fake device's log. The helpers openRecovery, pick, restore and returnToControl join the
 * activities together: each takes the intent that an activity started for a result, builds that
 * activity, and hands its result back through receiveResult. openRecovery must run first in every
 * test, since it sets the control and recoveryIntent fields that returnToControl and the stay test
 * rely on.
 */
package ext.recovery.updater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static ext.recovery.updater.TestSupport.controlFile;
import static ext.recovery.updater.TestSupport.deviceLog;
import static ext.recovery.updater.TestSupport.md5Hex;
import static ext.recovery.updater.TestSupport.tick;
import static ext.recovery.updater.TestSupport.write;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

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
 * The recovery actions (jobs E1 to E9), each started from the main screen's Recovery entry with the
 * trial running, and the faults of this area.
 */
@RunWith(RobolectricTestRunner.class)
public class RecoveryTest {
    /**
     * The test application cast to the app's DataPool; its preferences are edited in tests to
     * change which dialogs and options appear.
     */
    private DataPool pool;
    private SharedPreferences prefs;
    private File sdcard;
    /**
     * Set by openRecovery. The intent is kept so Recovery's result can later be delivered to the
     * main screen as the answer to that same request.
     */
    private RecoveryControl control;
    private Intent recoveryIntent;

    @Before
    public void setUp() throws Exception {
        // The card is marked mounted before anything reads the storage directory, so code that
        // checks the storage state sees a usable card.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        pool = (DataPool) RuntimeEnvironment.getApplication();
        prefs = pool.getPreferences();
        TestSupport.freshProcess();
        // The server supplies what the app downloads during a test, such as the flash_image tool
        // in the test that flashes a boot image from the card.
        TestSupport.startServer();
        // past the trial's 5-minute gate, on a known phone with a recovery installed
        TestSupport.runningTrial(pool, 6);
        TestSupport.knownDevice(pool);
        // Every zip and backup the tests create is written under this directory, and chooser rows
        // are named relative to it.
        sdcard = new File(DeviceInfo.getExternalStorageDir());
    }

    @Test
    public void twoZipsWithWipeDataAndCacheAreCommittedAndThePhoneRebootsToRecovery() throws Exception {
        write(new File(sdcard, "a.zip"), "zip a");
        write(new File(sdcard, "b.zip"), "zip b");
        Recovery recovery = openRecovery();

        // The install entry starts ZipChooser for a result, which pick then takes up.
        TestSupport.tapEntry(recovery, R.string.recovery_menu_install);
        pick(recovery, "a.zip");
        // Answering yes to "another zip" starts the chooser again, so the next pick finds a newly
        // started intent.
        TestSupport.press(TestSupport.latestDialog(), AlertDialog.BUTTON_POSITIVE); // another zip
        pick(recovery, "b.zip");
        TestSupport.press(TestSupport.latestDialog(), AlertDialog.BUTTON_NEUTRAL); // no more: the install options
        AlertDialog options = TestSupport.latestDialog();
        tick(options, recovery.getString(R.string.recovery_dlg_wipe_data));
        tick(options, recovery.getString(R.string.recovery_dlg_format_cache));
        TestSupport.press(options, AlertDialog.BUTTON_POSITIVE);
        // Commit and reboot writes the script and finishes Recovery, which the checks below rely
        // on.
        TestSupport.press(TestSupport.latestDialog(), AlertDialog.BUTTON_POSITIVE); // commit and reboot

        String xml = controlFile();
        assertTrue(xml, xml.contains("<type>install</type><path>" + new File(sdcard, "a.zip").getPath() + "</path>"));
        assertTrue(xml, xml.contains("<type>install</type><path>" + new File(sdcard, "b.zip").getPath() + "</path>"));
        assertTrue(xml, xml.contains("<type>factory_reset</type>"));
        // The cache format comes from the format-cache tick in the install options.
        assertTrue(xml, xml.contains("<type>format</type><cache>native</cache>"));
        assertTrue(recovery.isFinishing());
        assertEquals(R.integer.reboot_recovery, shadowOf(recovery).getResultCode());

        // Only after the main screen gets Recovery's result and the reboot service runs does the
        // device log show the reboot.
        returnToControl(recovery);
        TestSupport.await(() -> deviceLog().contains("reboot: recovery"));
    }

    @Test
    public void wipeOfDalvikCacheAndDataAsksAgainForTheDataReset() throws Exception {
        Recovery recovery = openRecovery();

        TestSupport.tapEntry(recovery, R.string.recovery_menu_wipe);
        AlertDialog wipe = TestSupport.latestDialog();
        // Ticking the data reset opens a second confirmation that names it; Dalvik and Cache need
        // no extra dialog.
        tick(wipe, "Dalvik");
        tick(wipe, "Cache");
        tick(wipe, recovery.getString(R.string.recovery_dlg_data_factory));
        TestSupport.press(wipe, AlertDialog.BUTTON_POSITIVE);
        AlertDialog confirm = TestSupport.latestDialog();
        assertTrue(shadowOf(confirm).getMessage().toString()
                .contains(recovery.getString(R.string.recovery_dlg_data_factory)));
        TestSupport.press(confirm, AlertDialog.BUTTON_POSITIVE);
        // The neutral button commits without rebooting, which is why Recovery is still open at the
        // end.
        TestSupport.press(TestSupport.latestDialog(), AlertDialog.BUTTON_NEUTRAL); // commit only

        String xml = controlFile();
        assertTrue(xml, xml.contains("<type>wipe_dalvik</type>"));
        assertTrue(xml, xml.contains("<type>factory_reset</type>"));
        assertTrue(xml, xml.contains("<type>format</type><cache>native</cache>"));
        // Besides the factory_reset action, the data wipe choice is also stored in preferences.
        assertTrue(prefs.getBoolean("recovery_wipe_data", false));
        assertFalse(recovery.isFinishing());
    }

    @Test
    public void simpleBackupIsQueuedUnderTheNameTheUserTyped() throws Exception {
        Recovery recovery = openRecovery();

        TestSupport.tapEntry(recovery, R.string.recovery_menu_backup);
        AlertDialog dialog = TestSupport.latestDialog();
        ((EditText) dialog.findViewById(R.id.backupName)).setText("my backup");
        TestSupport.press(dialog, AlertDialog.BUTTON_POSITIVE);
        TestSupport.press(TestSupport.latestDialog(), AlertDialog.BUTTON_NEUTRAL); // commit only

        String xml = controlFile();
        // The path uses /sdcard as written rather than the sdcard field, and "my backup" becomes
        // "my_backup".
        assertTrue(xml, xml.contains("<type>backup</type><mode>full</mode><path>/sdcard/clockworkmod/backup/my_backup</path>"));
    }

    @Test
    public void restoreChosenInTheBackupChooserIsCommittedByRecovery() throws Exception {
        File backup = new File(sdcard, "clockworkmod/backup/nightly");
        write(new File(backup, "system.ext4.tar"), "system");
        write(new File(backup, "data.ext4.tar"), "data");
        write(new File(backup, "cache.ext4.tar"), "cache");
        // no in-app md5 check and no backup before the restore
        prefs.edit().putBoolean("app_restore_checkmd5_inapp", false).putBoolean("restore_dlg_backup", false).commit();
        Recovery recovery = openRecovery();

        TestSupport.tapEntry(recovery, R.string.recovery_menu_restore);
        restore(recovery, "nightly");
        TestSupport.press(TestSupport.latestDialog(), AlertDialog.BUTTON_POSITIVE); // commit and reboot

        String xml = controlFile();
        // Unlike the backup action, the restore path is the real card path of the chosen folder,
        // backup.getPath().
        assertTrue(xml, xml.contains("<type>restore</type><mode>full</mode><path>" + backup.getPath() + "</path>"));
        assertEquals(R.integer.reboot_recovery, shadowOf(recovery).getResultCode());
    }

    @Test
    public void md5SumOfTheQueuedZipIsShownBeforeTheCommit() throws Exception {
        File zip = new File(sdcard, "rom.zip");
        write(zip, "the rom");
        // Advanced mode is switched on so the install options offer the show-md5 tick.
        prefs.edit().putBoolean("app_use_advanced_mode", true).commit();
        Recovery recovery = openRecovery();

        TestSupport.tapEntry(recovery, R.string.recovery_menu_install);
        pick(recovery, "rom.zip");
        TestSupport.press(TestSupport.latestDialog(), AlertDialog.BUTTON_NEUTRAL);
        AlertDialog options = TestSupport.latestDialog();
        tick(options, recovery.getString(R.string.recovery_dlg_showmd5));
        TestSupport.press(options, AlertDialog.BUTTON_POSITIVE);
        // The sum is computed while a progress dialog shows. The wait ends only when a new dialog
        // is up that is neither the options nor a progress dialog.
        TestSupport.await(() -> TestSupport.latestDialog() != options
                && !(TestSupport.latestDialog() instanceof ProgressDialog));

        AlertDialog md5 = TestSupport.latestDialog();
        assertEquals(recovery.getString(R.string.recovery_dlg_md5sum_of) + " rom.zip", shadowOf(md5).getTitle().toString());
        // The message is lowercased before the compare, so either case of hex digits in the dialog
        // passes.
        assertEquals(md5Hex(zip), shadowOf(md5).getMessage().toString().toLowerCase());
        // With no zip left in the queue, going on leads straight to the commit dialog, which the
        // next check expects.
        TestSupport.press(md5, AlertDialog.BUTTON_POSITIVE); // proceed: no zip left, so the commit follows
        assertEquals(recovery.getString(R.string.recovery_dlg_commit_title), shadowOf(TestSupport.latestDialog()).getTitle().toString());
    }

    @Test
    public void stayInRecoveryIsCommittedAndTheUserRebootsManually() throws Exception {
        // Both preferences are set by name; with them, the reboot entry offers the stay tick used
        // below.
        prefs.edit().putBoolean("app_recovery_reboot_manually", true).putBoolean("v229", true).commit();
        Recovery recovery = openRecovery();

        TestSupport.tapEntry(recovery, R.string.recovery_menu_reboot_recovery);
        AlertDialog stay = TestSupport.latestDialog();
        tick(stay, recovery.getString(R.string.recovery_dlg_stay));
        TestSupport.press(stay, AlertDialog.BUTTON_POSITIVE);
        TestSupport.press(TestSupport.latestDialog(), AlertDialog.BUTTON_POSITIVE); // commit and reboot

        String xml = controlFile();
        assertTrue(xml, xml.contains("<type>finish</type><stay>true</stay>"));
        // Staying in recovery gives a different result code from the reboot case.
        assertEquals(R.integer.recovery_reboot_manually, shadowOf(recovery).getResultCode());
        // The result is handed back by hand rather than through returnToControl, because no reboot
        // service is expected. The main screen then finishes and the log gets no reboot line.
        shadowOf(control).receiveResult(recoveryIntent, shadowOf(recovery).getResultCode(),
                shadowOf(recovery).getResultIntent());
        assertTrue(control.isFinishing());
        assertFalse(deviceLog().contains("reboot:"));
    }

    // a full backup with a boot image, restored in Recovery on an S-ON phone that has flash_image
    private Recovery restoreFullBackupOnAnSOnPhone() throws Exception {
        File backup = new File(sdcard, "clockworkmod/backup/full");
        write(new File(backup, "boot.img"), "boot image");
        write(new File(backup, "system.ext4.tar"), "system");
        write(new File(backup, "data.ext4.tar"), "data");
        write(new File(backup, "cache.ext4.tar"), "cache");
        // The tool is marked as already downloaded, so the flash needs no fetch from the server.
        TestSupport.toolDownloaded("flash_image");
        // ext_system_device_son marks the phone as S-ON; the other two options keep the restore
        // free of extra dialogs, as in the restore test above.
        prefs.edit().putBoolean("ext_system_device_son", true).putBoolean("app_restore_checkmd5_inapp", false)
                .putBoolean("restore_dlg_backup", false).commit();
        Recovery recovery = openRecovery();
        TestSupport.tapEntry(recovery, R.string.recovery_menu_restore);
        // On return the commit dialog for the queued restore is showing, and each caller answers
        // it differently.
        restore(recovery, "full");
        return recovery;
    }

    @Test
    public void bootImageOfARestoreOnAnSOnDeviceIsFlashedThroughFlashImage() throws Exception {
        Recovery recovery = restoreFullBackupOnAnSOnPhone();
        TestSupport.press(TestSupport.latestDialog(), AlertDialog.BUTTON_POSITIVE); // commit and reboot

        // The boot image is flashed before Recovery finishes, so the test waits for finishing
        // rather than checking at once.
        TestSupport.await(recovery::isFinishing);
        // The trailing newline makes the match end exactly at the image path.
        assertTrue(deviceLog(), deviceLog().contains("flash_image: boot " + new File(sdcard, "clockworkmod/backup/full/boot.img").getPath() + "\n"));
        // The fake device writes the flashed bytes into the boot partition file under DEVICE_ROOT,
        // so its content must equal the image file's content.
        assertEquals("boot image", new String(Files.readAllBytes(
                new File(TestSupport.DEVICE_ROOT, "partitions/boot").toPath()), StandardCharsets.UTF_8));
        assertEquals(R.integer.reboot_recovery, shadowOf(recovery).getResultCode());
    }

    @Test
    public void bootImageChosenOnTheCardIsFlashedWithTheFlashImageToolFromTheServer() throws Exception {
        File image = new File(sdcard, "boot.img");
        write(image, "new boot");
        Recovery recovery = openRecovery();

        TestSupport.tapEntry(recovery, R.string.recovery_menu_flash_image);
        // Picking an image flashes it directly, with no commit dialog. The success message at the
        // next step marks the end of the download and the flash.
        pick(recovery, "boot.img");
        TestSupport.awaitDialog(recovery.getString(R.string.message_flashOk));

        // The tool was fetched into the app's tools folder, since it was not downloaded
        // beforehand.
        assertTrue(new File(DeviceInfo.getAppDir() + "/tools/flash_image").exists());
        assertTrue(deviceLog(), deviceLog().contains("flash_image: boot " + image.getPath() + "\n"));
        assertEquals("new boot", new String(Files.readAllBytes(
                new File(TestSupport.DEVICE_ROOT, "partitions/boot").toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void settingsAndThemerOpenFromRecovery() throws Exception {
        Recovery recovery = openRecovery();

        recovery.findViewById(R.id.recoverySettingsBtn).performClick();
        Intent settings = shadowOf(recovery).getNextStartedActivity();
        assertEquals(Settings.class.getName(), settings.getComponent().getClassName());
        // Settings opened from Recovery carries the extra recovery=true.
        assertTrue(settings.getBooleanExtra("recovery", false));
        TestSupport.tapEntry(recovery, R.string.recovery_menu_themer);
        assertEquals(Themer.class.getName(), shadowOf(recovery).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void zipChooserBrowsesFoldersGoesUpAndHidesFoldersWithoutZips() throws Exception {
        write(new File(sdcard, "roms/x.zip"), "zip");
        write(new File(sdcard, "music/song.mp3"), "song");
        Recovery recovery = openRecovery();

        TestSupport.tapEntry(recovery, R.string.recovery_menu_install);
        // The chooser is built here rather than through pick, so the test can work its checkbox
        // and back row between clicks.
        ShadowActivity.IntentForResult started = shadowOf(recovery).getNextStartedActivityForResult();
        ZipChooser chooser = Robolectric.buildActivity(ZipChooser.class, started.intent).setup().get();
        // Folders are listed in the background, so every check on rows waits.
        TestSupport.await(() -> row(chooser, "music/") >= 0 && row(chooser, "roms/") >= 0);
        ((CheckBox) chooser.findViewById(R.id.hideuselesschk)).performClick();
        TestSupport.await(() -> row(chooser, "music/") < 0 && row(chooser, "roms/") >= 0);
        clickRow(chooser, "roms/");
        TestSupport.await(() -> row(chooser, "x.zip") >= 0);
        // The back row goes up one folder, to the card's root listing.
        chooser.findViewById(R.id.linearBack).performClick();
        TestSupport.await(() -> row(chooser, "roms/") >= 0);
        clickRow(chooser, "roms/");
        TestSupport.await(() -> row(chooser, "x.zip") >= 0);
        clickRow(chooser, "x.zip");

        // The chosen file comes back in the "path" extra as its full card path.
        assertEquals(new File(sdcard, "roms/x.zip").getPath(), shadowOf(chooser).getResultIntent().getStringExtra("path"));
        // The hide-useless tick is stored and so outlives the chooser.
        assertTrue(prefs.getBoolean("app_hide_useless", false));
    }

    // --- faults

    @Test
    public void emptyBackupNameIsRefused() throws Exception {
        Recovery recovery = openRecovery();

        TestSupport.tapEntry(recovery, R.string.recovery_menu_backup);
        // OK is pressed with the name field left empty.
        TestSupport.press(TestSupport.latestDialog(), AlertDialog.BUTTON_POSITIVE);

        assertEquals("Error! This is no valid folder name!", TestSupport.message(TestSupport.latestDialog()));
        // The refused name queues no backup.
        assertFalse(Recovery.recoveryActions.hasBackup());
    }

    @Test
    public void backupNameOfAnExistingBackupIsRefused() throws Exception {
        // A folder with a backup file in it counts as an existing backup named "old".
        write(new File(sdcard, "clockworkmod/backup/old/system.ext4.tar"), "system");
        Recovery recovery = openRecovery();

        TestSupport.tapEntry(recovery, R.string.recovery_menu_backup);
        AlertDialog dialog = TestSupport.latestDialog();
        ((EditText) dialog.findViewById(R.id.backupName)).setText("old");
        TestSupport.press(dialog, AlertDialog.BUTTON_POSITIVE);

        assertEquals("Error! A backup with that name already exists!", TestSupport.message(TestSupport.latestDialog()));
    }

    @Test
    public void customBackupWithStayTickedStaysInRecoveryAndOpensNoZipChooser() throws Exception {
        prefs.edit().putBoolean("app_use_advanced_mode", true).commit();
        Recovery recovery = openRecovery();

        TestSupport.tapEntry(recovery, R.string.recovery_menu_backup);
        // The neutral button opens the custom backup form, which appears with advanced mode on.
        TestSupport.press(TestSupport.latestDialog(), AlertDialog.BUTTON_NEUTRAL); // custom
        AlertDialog dialog = TestSupport.latestDialog();
        ((EditText) dialog.findViewById(R.id.backupCustomName)).setText("parts");
        ((CheckBox) dialog.findViewById(R.id.backupSystem)).setChecked(false);
        ((CheckBox) dialog.findViewById(R.id.backupData)).setChecked(false);
        ((CheckBox) dialog.findViewById(R.id.backupCache)).setChecked(false);
        ((CheckBox) dialog.findViewById(R.id.backupCustomStay)).setChecked(true);
        TestSupport.press(dialog, AlertDialog.BUTTON_POSITIVE);

        // No activity was started for a result, so no zip chooser opened.
        assertEquals(null, shadowOf(recovery).getNextStartedActivityForResult());
        TestSupport.press(TestSupport.latestDialog(), AlertDialog.BUTTON_NEUTRAL); // commit only
        String xml = controlFile();
        // boot is the only partition tag, and the action closes right after it, because system,
        // data and cache were unticked.
        assertTrue(xml, xml.contains("<type>backup</type><mode>custom</mode><path>/sdcard/clockworkmod/backup/parts</path><boot>true</boot></action>"));
        assertTrue(xml, xml.contains("<type>finish</type><stay>true</stay>"));
    }

    @Test
    public void scriptCommittedTwiceIsWrittenOnce() throws Exception {
        Recovery recovery = openRecovery();
        TestSupport.tapEntry(recovery, R.string.recovery_menu_wipe);
        AlertDialog wipe = TestSupport.latestDialog();
        tick(wipe, "Cache");
        TestSupport.press(wipe, AlertDialog.BUTTON_POSITIVE);
        TestSupport.press(TestSupport.latestDialog(), AlertDialog.BUTTON_NEUTRAL); // commit only

        // With actions already queued, the reboot entry first asks to commit them, then shows the
        // commit dialog.
        TestSupport.tapEntry(recovery, R.string.recovery_menu_reboot);
        TestSupport.press(TestSupport.latestDialog(), AlertDialog.BUTTON_POSITIVE); // commit the queued actions
        TestSupport.press(TestSupport.latestDialog(), AlertDialog.BUTTON_POSITIVE); // commit and reboot

        String xml = controlFile();
        // Splitting with limit -1 keeps trailing empty pieces, so pieces minus one counts every
        // match. A single "<actions>" gives two pieces, so 2 - 1 = 1.
        assertEquals(xml, 1, xml.split("<actions>", -1).length - 1);
        assertEquals(xml, 1, xml.split("<type>format</type>", -1).length - 1);
        assertEquals(R.integer.reboot_recovery, shadowOf(recovery).getResultCode());
    }

    @Test
    public void droppedRestoreLeavesNoBootImageToFlash() throws Exception {
        Recovery recovery = restoreFullBackupOnAnSOnPhone();
        // The negative button drops the queued restore, along with the boot image that a restore
        // on an S-ON phone would flash.
        TestSupport.press(TestSupport.latestDialog(), AlertDialog.BUTTON_NEGATIVE); // drop it

        TestSupport.tapEntry(recovery, R.string.recovery_menu_wipe);
        AlertDialog wipe = TestSupport.latestDialog();
        tick(wipe, "Cache");
        TestSupport.press(wipe, AlertDialog.BUTTON_POSITIVE);
        // A later commit and reboot of an unrelated wipe must not flash the dropped backup's boot
        // image.
        TestSupport.press(TestSupport.latestDialog(), AlertDialog.BUTTON_POSITIVE); // commit and reboot

        assertEquals(R.integer.reboot_recovery, shadowOf(recovery).getResultCode());
        assertFalse(deviceLog(), deviceLog().contains("flash_image:"));
        assertFalse(controlFile().contains("<type>restore</type>"));
    }

    // a zip on the card, whose path the script gives as the recovery sees the card, chosen twice
    // is installed once
    @Test
    public void zipChosenTwiceIsInstalledOnce() throws Exception {
        // The zip sits in a folder named sdcard on the card, and the script gives its path as
        // /sdcard/a.zip.
        write(new File(sdcard, "sdcard/a.zip"), "zip a");
        Recovery recovery = openRecovery();

        TestSupport.tapEntry(recovery, R.string.recovery_menu_install);
        // The first pick taps through the folder, then the file.
        pick(recovery, "sdcard/", "a.zip");
        TestSupport.press(TestSupport.latestDialog(), AlertDialog.BUTTON_POSITIVE); // another zip
        // The chooser reopens in the folder it was left in, so only the file name is tapped.
        pick(recovery, "a.zip"); // the chooser opens where it was left
        TestSupport.press(TestSupport.latestDialog(), AlertDialog.BUTTON_NEUTRAL); // no more: the install options
        // The install options are accepted with nothing ticked.
        TestSupport.press(TestSupport.latestDialog(), AlertDialog.BUTTON_POSITIVE);
        TestSupport.press(TestSupport.latestDialog(), AlertDialog.BUTTON_NEUTRAL); // commit only

        String xml = controlFile();
        // One match of the path means the second pick of the same file added no second install.
        assertEquals(xml, 1, xml.split("<path>/sdcard/a.zip</path>", -1).length - 1);
    }

    // the chooser turned while its first scan runs: the progress dialog of the first window goes
    // with it, and the turned one lists the folder once
    @Test
    public void zipChooserTurnedWhileScanningLeavesNoDialogOfTheOldWindow() throws Exception {
        write(new File(sdcard, "a.zip"), "zip a");
        Recovery recovery = openRecovery();
        TestSupport.tapEntry(recovery, R.string.recovery_menu_install);
        // Built step by step instead of with setup, so the controller stays available for
        // recreate.
        ActivityController<ZipChooser> turned = Robolectric.buildActivity(ZipChooser.class,
                shadowOf(recovery).getNextStartedActivityForResult().intent).create().start().resume();
        // The progress dialog is a static field, so the first window's dialog can still be reached
        // after the recreate.
        ProgressDialog first = ZipChooser.progressDialog;
        assertTrue(first.isShowing());

        turned.recreate();
        // The first window's dialog must be gone after the recreate, not left showing.
        assertFalse(first.isShowing());
        TestSupport.await(() -> row(turned.get(), "a.zip") >= 0);
        // dirHistory is static too; size 1 shows the recreated chooser listed the folder once.
        assertEquals(1, ZipChooser.dirHistory.size());
    }

    // a back or the up row pressed while a folder is still being listed stays on the listing shown,
    // and the folder's scan adds no level when it ends
    @Test
    public void zipChooserLeftWhileListingAFolderStaysInStep() throws Exception {
        write(new File(sdcard, "roms/a/x.zip"), "zip");
        Recovery recovery = openRecovery();
        TestSupport.tapEntry(recovery, R.string.recovery_menu_install);
        ZipChooser chooser = Robolectric.buildActivity(ZipChooser.class,
                shadowOf(recovery).getNextStartedActivityForResult().intent).setup().get();
        TestSupport.await(() -> row(chooser, "roms/") >= 0);
        clickRow(chooser, "roms/");
        TestSupport.await(() -> row(chooser, "a/") >= 0);

        // The folder a/ is tapped and back is pressed while its listing is still running.
        // Afterwards a/ must still be at row 0 of the roms listing.
        TestSupport.whileScanning(ZipChooser.class, () -> clickRow(chooser, "a/"), chooser::onBackPressed);
        assertEquals(0, row(chooser, "a/"));
        // The same check with the back row in place of the back key.
        TestSupport.whileScanning(ZipChooser.class, () -> clickRow(chooser, "a/"),
                () -> chooser.findViewById(R.id.linearBack).performClick());
        assertEquals(0, row(chooser, "a/"));
        // One back from roms returns to the root. This shows neither interrupted scan pushed an
        // extra level onto the history.
        chooser.onBackPressed();
        assertTrue(row(chooser, "roms/") >= 0);
    }

    // --- the app as a user drives it

    // the main screen's Recovery entry opens Recovery for a result
    private Recovery openRecovery() throws Exception {
        // Launches the main screen and stores it for returnToControl and the stay test.
        control = TestSupport.launch();
        TestSupport.tapEntry(control, R.string.recovery);
        ShadowActivity.IntentForResult started = shadowOf(control).getNextStartedActivityForResult();
        assertNotNull("Recovery was not opened", started);
        assertEquals(Recovery.class.getName(), started.intent.getComponent().getClassName());
        recoveryIntent = started.intent;
        // setup runs create, start and resume, so Recovery is ready for taps.
        return Robolectric.buildActivity(Recovery.class, started.intent).setup().get();
    }

    // Recovery's result goes back to the main screen; what it asks on the way (the reboot tools to
    // fetch) is answered yes, then the reboot service that it starts runs
    private void returnToControl(Recovery recovery) throws Exception {
        shadowOf(control).receiveResult(recoveryIntent, shadowOf(recovery).getResultCode(),
                shadowOf(recovery).getResultIntent());
        // A one-element array, because the lambda below can only capture effectively final locals
        // but must hand the service intent out.
        Intent[] service = new Intent[1];
        // Each poll answers any showing non-progress dialog with yes, such as an offer to fetch
        // reboot tools. It ends once the application has started a service.
        TestSupport.await(() -> {
            AlertDialog dialog = TestSupport.latestDialog();
            if (dialog != null && dialog.isShowing() && !(dialog instanceof ProgressDialog)) {
                TestSupport.press(dialog, AlertDialog.BUTTON_POSITIVE);
            }
            return (service[0] = shadowOf(pool).getNextStartedService()) != null;
        });
        // The reboot service is built with the intent the main screen sent and runs one start
        // command, with flags 0 and start id 1.
        Robolectric.buildService(RebootSrv.class, service[0]).create().startCommand(0, 1);
    }

    // opens the chooser that the activity started, taps the folders and the file and hands the
    // result back
    private void pick(Activity from, String... names) throws Exception {
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(ZipChooser.class.getName(), started.intent.getComponent().getClassName());
        ZipChooser chooser = Robolectric.buildActivity(ZipChooser.class, started.intent).setup().get();
        for (String name : names) {
            // Each row is awaited because every folder is listed in the background.
            TestSupport.await(() -> row(chooser, name) >= 0);
            clickRow(chooser, name);
        }
        // Tapping a file sets the result and finishes the chooser.
        assertTrue(chooser.isFinishing());
        shadowOf(from).receiveResult(started.intent, shadowOf(chooser).getResultCode(),
                shadowOf(chooser).getResultIntent());
        // Running pending tasks lets Recovery handle the result and show its next dialog before
        // the caller looks for it.
        TestSupport.idle();
    }

    private static void clickRow(ZipChooser chooser, String name) {
        ListView list = chooser.getListView();
        int i = row(chooser, name);
        assertTrue("no row " + name, i >= 0);
        // A row view is built from the adapter and clicked, with position and id both i.
        list.performItemClick(chooser.adapter.getView(i, null, list), i, i);
        // Lets the click's posted work run, such as starting a folder scan.
        TestSupport.idle();
    }

    // the backup chooser that Recovery opened: the named backup is restored with the dialog's choices
    private void restore(Recovery recovery, String name) throws Exception {
        ShadowActivity.IntentForResult started = shadowOf(recovery).getNextStartedActivityForResult();
        assertEquals(BackupChooser.class.getName(), started.intent.getComponent().getClassName());
        BackupChooser chooser = Robolectric.buildActivity(BackupChooser.class, started.intent).setup().get();
        TestSupport.idle();
        // the long press on the backup and its menu entry "Restore"
        TestSupport.chooseBackupMenuEntry(chooser, name, R.string.backupchooser_restore);
        TestSupport.press(TestSupport.latestDialog(), AlertDialog.BUTTON_POSITIVE);
        // Accepting the restore dialog finishes the chooser with its result, which is then
        // delivered to Recovery.
        assertTrue(chooser.isFinishing());
        shadowOf(recovery).receiveResult(started.intent, shadowOf(chooser).getResultCode(),
                shadowOf(chooser).getResultIntent());
        TestSupport.idle();
    }

    /**
     * Returns the index of the first row whose name matches, or -1 when there is none or the
     * adapter is still null before the first scan. This lets await polls call it safely.
     */
    private static int row(ZipChooser chooser, String name) {
        for (int i = 0; chooser.adapter != null && i < chooser.adapter.getCount(); i++) {
            if (chooser.adapter.getItemAt(i).getName().equals(name)) {
                return i;
            }
        }
        return -1;
    }
}
