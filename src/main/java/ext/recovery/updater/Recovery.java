/*
 * Runs the recovery screen: a list of menu entries whose clicks open dialogs or file choosers, and
 * each answer either adds steps to the shared script builder in recoveryActions, adds zip paths to
 * zipQueue, or starts a worker thread for md5 sums or image flashing. Dialog listeners and
 * runnables in other classes call back into the static helpers and the show methods here, so the
 * dialogs chain into one another rather than returning values. The queue, the flags, both threads
 * and both dialog references are static, so they outlive a recreated activity; onCreate shows the
 * dialogs again and reattaches threads that a previous instance cancelled. onCreate must run
 * before any static helper, since recoveryActions is null until then.
 */
package ext.recovery.updater;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The recovery actions: zips to flash, wipes, backups and restores are queued in the shared
 * RecoveryScriptBuilder, committed to the control file and handed back to RecoveryControl as a
 * reboot result. Also flashes a boot image from the sdcard.
 */
public class Recovery extends ListActivity implements
        NeutralCallback,
        RebootListener {

    /**
     * Set by buildMenu; onListItemClick reads titles from it by position to decide which action a
     * click means.
     */
    private ControlAdapter menuAdapter;

    /**
     * The single tracked general dialog; onNeutral dismisses and clears it, and onCreate shows it
     * again when the activity is recreated.
     */
    public static AlertDialog currentDialog = null;
    /**
     * Holds only the zip queue dialog, apart from currentDialog, so the install options dialog can
     * be tracked while the queue dialog is still referenced; the queue listeners dismiss it and
     * then null it through clearConfirmDialog.
     */
    static AlertDialog confirmDialog = null;
    /**
     * Taken from DataPool in onCreate; resetState, clearStaleZipQueue and the wipe and install
     * helpers all dereference it.
     */
    static RecoveryScriptBuilder recoveryActions = null;
    // full paths of the queued zips, in the order they were chosen
    static ArrayList<String> zipQueue = new ArrayList<String>();
    /**
     * Computes the md5 sum of zipQueue's first path; stopInstallThread waits on it and drops the
     * reference before runNextInstall starts another.
     */
    static ZipMd5Thread zipInstallThread = null;
    /**
     * The running image flash; stopFlashThread cancels it, waits on it and clears it before
     * startFlash starts a new one.
     */
    static RecoveryFlashTask flashThread = null;
    // a restore is queued and zips are to be installed after it
    static boolean restoreInstall = false;
    // the "time" of the last install_zip intent handled, so a recreated activity skips it
    private static long handledTime = 0;
    /**
     * The application object, cast to DataPool, which hands out the device info, preferences and
     * script builder in onCreate.
     */
    static DataPool dataPool;
    SharedPreferences prefs = null;
    RecoveryOptions installOptions = null;
    /**
     * Set to this in onCreate and passed to both worker threads.
     */
    ListActivity ownerActivity = null;
    /**
     * dismissProgress hides, dismisses and nulls it, so a second call finds null and does nothing.
     */
    ProgressDialog progressDialog = null;
    DeviceInfo deviceInfo;

    // discards everything queued for the recovery
    static void resetState() {
        // The script and the list of names are cleared together so the queue dialog never lists a
        // zip the script no longer holds.
        recoveryActions.reset();
        zipQueue.clear();
        restoreInstall = false;
    }

    /**
     * Does not cancel the thread; it waits on it and then drops the reference.
     */
    static void stopInstallThread() {
        boolean retry = true;

        if (zipInstallThread != null) {
            while (retry) {
                try {
                    // join(100) returns after at most 100 ms even if the thread is still alive, so
                    // the reference is dropped after one wait either way; the loop repeats only
                    // when the wait is interrupted.
                    zipInstallThread.join(100);
                    retry = false;
                    zipInstallThread = null;
                } catch (InterruptedException e) {
                }
            }
        }
    }

    /**
     * Only forgets the reference; callers such as the queue runnables dismiss the dialog first.
     */
    static void clearConfirmDialog() {
        confirmDialog = null;
    }

    // asks before a data (factory) reset; everything else goes straight to the script
    static void applyWipeChoices(Recovery recovery, CharSequence[] items, boolean[] checked) {
        // The first checked item whose label is the data reset label opens a confirmation and ends
        // the method, so nothing is queued until that dialog is answered.
        for (int i = 0; i < items.length; i++) {
            // Matching is by label text, so items and checked must be index-aligned, as
            // showWipeDialog builds them.
            if (checked[i] && items[i].equals(recovery.getString(R.string.recovery_dlg_data_factory))) {
                AlertDialog.Builder builder = new AlertDialog.Builder(recovery);
                // The message is the confirm text, a space, the item label and a question mark.
                builder.setMessage(recovery.getString(R.string.recovery_wipe_dlg_confirm) + " " + items[i] + "?")
                        .setCancelable(false)
                        .setPositiveButton(recovery.getString(R.string.yes),
                                new ConfirmWipeListener(recovery, items, checked))
                        .setNegativeButton(recovery.getString(R.string.no),
                                new NegativeClickListener(new WipeOptionRunnable(recovery, checked, i, items)));
                // Stored in currentDialog so a recreated activity can show it again.
                currentDialog = builder.create();
                currentDialog.show();
                // Queuing is left to the confirmation's buttons; without this return the actions
                // would also be queued right away.
                return;
            }
        }
        // No data reset is checked, so every checked choice is queued at once.
        applyWipeChoicesConfirmed(recovery, items, checked);
    }

    // items are matched by label, as WipeChoiceListener does
    static void applyWipeChoicesConfirmed(Recovery recovery, CharSequence[] items, boolean[] checked) {
        // Actions are queued in item order; with the stay and Cache items checked, addFinish is
        // queued before addCacheWipe.
        for (int i = 0; i < items.length; i++) {
            if (!checked[i]) {
                continue;
            }
            if (items[i].equals(recovery.getString(R.string.recovery_dlg_stay))) {
                recoveryActions.addFinish();
            } else if (items[i].equals(recovery.getString(R.string.recovery_wipe_dlg_battery))) {
                recoveryActions.addWipePartition("battery");
            } else if (items[i].equals("Dalvik")) {
                recoveryActions.addWipeDalvik();
            } else if (items[i].equals("Cache")) {
                recoveryActions.addCacheWipe();
            } else if (items[i].equals(recovery.getString(R.string.recovery_dlg_data_factory))) {
                recoveryActions.addFactoryReset();
            } else if (items[i].equals(recovery.getString(R.string.recovery_wipe_dlg_efs))) {
                recoveryActions.addWipePartition("efs");
            }
        }
        // Reached even when nothing was checked, in which case the commit dialog offers a script
        // with no wipes added.
        recovery.showCommitDialog();
    }

    // queues the chosen install options, then the backup, the md5 sums or the commit
    static void performInstall(Recovery recovery, RecoveryOptions options) {
        // Only one superwipe format is queued; when both options are set, ext3 wins.
        if (options.isOptionSet("recovery_install_superwipe_ext3")) {
            recoveryActions.addExt3Format();
        } else if (options.isOptionSet("recovery_install_superwipe_ext4")) {
            recoveryActions.addExt4Format();
        }
        if (options.isOptionSet("recovery_install_format_system")) {
            recoveryActions.addWipePartition("system");
        }
        if (options.isOptionSet("recovery_install_wipe_data")) {
            recoveryActions.addFactoryReset();
        }
        if (options.isOptionSet("recovery_dlg_format_cache")) {
            recoveryActions.addCacheWipe();
        }
        if (options.isOptionSet("recovery_install_wipe_dalvik")) {
            recoveryActions.addWipeDalvik();
        }
        if (options.isOptionSet("recovery_dlg_fix")) {
            recoveryActions.addFixPermissions();
        }
        if (options.isOptionSet("recovery_stay")) {
            recoveryActions.addFinish();
        }

        // The backup prompt appears only when the option is set and no backup is queued yet; with
        // a backup already in the script the md5 or commit branch is taken instead.
        if (options.isOptionSet("recovery_install_backup_current") && !recoveryActions.hasBackup()) {
            recovery.showBackupFirstDialog();
        } else if (options.isOptionSet("recovery_install_show_md5")) {
            // runNextInstall shows the commit dialog itself once zipQueue is empty, so no separate
            // commit call is needed here.
            recovery.runNextInstall();
        } else {
            recovery.showCommitDialog();
        }
    }

    // a queue whose installs the script no longer holds is dropped
    static void clearStaleZipQueue() {
        // When the script holds no install paths, any names left in zipQueue are stale and are
        // dropped.
        if (!recoveryActions.hasInstallPaths()) {
            zipQueue.clear();
        }
    }

    /**
     * The entry titles built here are the strings onListItemClick compares against, so a label
     * changed in one place must match the other.
     */
    final void buildMenu() {
        UpdaterUtils.applyActivityLanguage(this);
        List<ControlItem> entries = new ArrayList<ControlItem>();
        entries.add(new ControlItem(
                getString(R.string.recovery_menu_install), getString(R.string.recovery_menu_install_sub)));
        entries.add(new ControlItem(
                getString(R.string.recovery_menu_wipe), getString(R.string.recovery_menu_wipe_sub)));
        entries.add(new ControlItem(
                getString(R.string.recovery_menu_backup), getString(R.string.recovery_menu_backup_sub)));
        entries.add(new ControlItem(
                getString(R.string.recovery_menu_restore), getString(R.string.recovery_menu_restore_sub)));
        entries.add(new ControlItem(
                getString(R.string.recovery_menu_flash_image), getString(R.string.recovery_menu_flash_image_sub)));
        entries.add(new ControlItem(
                getString(R.string.recovery_menu_reboot_recovery),
                getString(R.string.recovery_menu_reboot_recovery_sub)));
        entries.add(new ControlItem(
                getString(R.string.recovery_menu_reboot), getString(R.string.recovery_menu_reboot_sub)));
        entries.add(new ControlItem(
                getString(R.string.recovery_menu_themer), getString(R.string.recovery_menu_themer_sub)));
        menuAdapter = new ControlAdapter(this, entries);
        ListView list = getListView();
        list.setTextFilterEnabled(true);
        // A zero cache colour hint makes the list draw its scrolling cache transparent over the
        // window background.
        list.setCacheColorHint(0);
        setListAdapter(menuAdapter);
    }

    final void chooseFlashZip() {
        Intent intent = new Intent(this, ZipChooser.class);
        intent.putExtra("title", getString(R.string.recovery_choose_zip_file));
        intent.putExtra("file_mask", ".zip");
        // Request code 1 is shared with chooseFlashImage; onActivityResult tells the two apart by
        // a flash_partition extra in the result data.
        startActivityForResult(intent, 1);
    }

    // adds a zip to the queue and asks whether another one follows
    final void queueZip(String path) {
        // If the script has lost its installs, old names are cleared so the new queue starts
        // empty.
        if (!recoveryActions.hasInstallPaths()) {
            zipQueue.clear();
        }
        // A path addInstall does not accept is left out of zipQueue, so the list shows only paths
        // the script took.
        if (recoveryActions.addInstall(path)) {
            zipQueue.add(path);
        }
        // Once a zip is queued, a later cancelled chooser is handled by the hasInstallPaths
        // branch, so the restore-only flag is no longer wanted.
        restoreInstall = false;
        showQueueDialog();
    }

    final void showQueueDialog() {
        // For a queue of /sdcard/a.zip and /sdcard/x/b.zip the message is the queue heading, then
        // a.zip and b.zip on their own lines, a blank line and the add-another question.
        StringBuilder names = new StringBuilder(getString(R.string.recovery_dlg_queue));
        for (String zip : zipQueue) {
            names.append('\n').append(new File(zip).getName());
        }
        names.append("\n\n").append(getString(R.string.recovery_dlg_add_zip));
        // An older queue dialog is dismissed first so two of them never stack.
        if (confirmDialog != null) {
            confirmDialog.dismiss();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Yes opens the chooser again, No dismisses this dialog and shows the install options,
        // Cancel discards the whole queue through resetState.
        builder.setMessage(names.toString())
                .setCancelable(false)
                .setPositiveButton(getString(R.string.yes), new ZipChooserClickListener(this))
                .setNeutralButton(getString(R.string.no), new QueueDoneClickListener(this))
                .setNegativeButton(getString(R.string.dlg_cancel), new QueueCancelClickListener(this));
        confirmDialog = builder.create();
        confirmDialog.show();
    }

    final void showInstallOptions() {
        // Options are loaded before their labels and checked states are read for the dialog.
        installOptions.load();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.recovery_dlg_install_options))
                .setCancelable(false)
                .setMultiChoiceItems(installOptions.getLabels(), installOptions.getCheckedStates(),
                        new SuperwipeChoiceListener(this))
                .setPositiveButton(getString(R.string.install), new InstallStartClickListener(this))
                .setNegativeButton(getString(R.string.dlg_cancel), new InstallCancelListener(this));
        currentDialog = builder.create();
        currentDialog.show();
    }

    final void showWipeDialog() {
        // Item order here must match the checked array below and the labels
        // applyWipeChoicesConfirmed compares against.
        CharSequence[] items = new CharSequence[] {
                getString(R.string.recovery_dlg_stay), getString(R.string.recovery_wipe_dlg_battery),
                "Dalvik", "Cache", getString(R.string.recovery_dlg_data_factory),
                getString(R.string.recovery_wipe_dlg_efs)
        };
        // The efs entry always starts unchecked; the others start from preferences.
        boolean[] checked = new boolean[] {
                prefs.getBoolean("recovery_stay", false), prefs.getBoolean("recovery_wipe_batt", false),
                prefs.getBoolean("recovery_wipe_dalvik", false), prefs.getBoolean("recovery_wipe_cache", false),
                prefs.getBoolean("recovery_wipe_data", false), false
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The same checked array object goes to the dialog and both listeners, so they all read
        // one set of states; the back key goes to RecoveryCancelListener.
        builder.setTitle(getString(R.string.recovery_menu_wipe))
                .setMultiChoiceItems(items, checked, new WipeChoiceListener(this, checked, items))
                .setOnCancelListener(new RecoveryCancelListener(this))
                .setPositiveButton(getString(R.string.dlg_proceed), new WipeProceedClickListener(this, items, checked))
                .setNegativeButton(getString(R.string.dlg_cancel), new ResetClickListener(this));
        currentDialog = builder.create();
        currentDialog.show();
    }

    final void showStayDialog() {
        CharSequence[] items = new CharSequence[] {
                getString(R.string.recovery_dlg_stay)
        };
        boolean[] checked = new boolean[] {
                prefs.getBoolean("recovery_stay", false)
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Not cancellable, so only Proceed or Cancel can close it.
        builder.setTitle(getString(R.string.recovery_menu_reboot_recovery))
                .setCancelable(false)
                .setMultiChoiceItems(items, checked, new StayOptionListener(this, checked))
                .setPositiveButton(getString(R.string.dlg_proceed), new StayConfirmClickListener(this, checked))
                .setNegativeButton(getString(R.string.dlg_cancel), new ClearStateClickListener(this));
        currentDialog = builder.create();
        currentDialog.show();
    }

    final void showBackupModeDialog() {
        // The mode choice appears only in advanced mode on a version newer than 220.0.0; otherwise
        // the simple name dialog opens directly.
        if (!prefs.getBoolean("app_use_advanced_mode", false) || !DeviceInfo.isVersionNewer("220.0.0")) {
            showBackupNameDialog();
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.recovery_dlg_backup_mode))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.recovery_dlg_backup_simple),
                        new ModeChoiceClickListener(this, false))
                .setNeutralButton(getString(R.string.recovery_dlg_backup_custom),
                        new ModeChoiceClickListener(this, true))
                .setNegativeButton(getString(R.string.dlg_cancel), new BackupModeCancelListener(this));
        currentDialog = builder.create();
        currentDialog.show();
    }

    // a backup is wanted before the queued actions
    final void showBackupFirstDialog() {
        // Proceed leads to the backup flow through AdvancedModeClickListener; Cancel clears
        // through ClearClickListener.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.recovery_dlg_backup_current))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.dlg_proceed), new AdvancedModeClickListener(this))
                .setNegativeButton(getString(R.string.dlg_cancel), new ClearClickListener(this));
        currentDialog = builder.create();
        currentDialog.show();
    }

    final void showBackupNameDialog() {
        View v = getLayoutInflater().inflate(R.layout.recovery_backup, null);
        EditText nameInput = (EditText) v.findViewById(R.id.backupName);
        CheckBox stayCheck = (CheckBox) v.findViewById(R.id.backupStay);
        RadioButton internalButton = (RadioButton) v.findViewById(R.id.backupInternal);
        RadioButton altButton = (RadioButton) v.findViewById(R.id.backupExtSd);
        // the external card is offered as a target only while it is mounted
        boolean altTarget = DeviceInfo.isExtSdMounted();
        // With no card mounted both target buttons are hidden and internal stays checked, so the
        // backup goes to the internal card.
        if (!altTarget) {
            internalButton.setVisibility(View.GONE);
            altButton.setVisibility(View.GONE);
        }
        stayCheck.setChecked(prefs.getBoolean("recovery_stay", false));
        internalButton.setChecked(true);
        // Each target button's listener gets the other button, so choosing one target can act on
        // the other and check free space for it.
        internalButton.setOnCheckedChangeListener(
                new SdCardSpaceCheckListener(this, altButton, new NoOpRunnable(this)));
        altButton.setOnCheckedChangeListener(
                new ExtSdSpaceCheckListener(this, internalButton, new EmptyRunnable(this)));

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(v);
        builder.setTitle(getString(R.string.recovery_dlg_backup_name))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.dlg_proceed),
                        new CreateBackupClickListener(this, nameInput, altTarget, altButton, stayCheck))
                .setNegativeButton(getString(R.string.dlg_cancel), new ResetDialogClickListener(this));
        currentDialog = builder.create();
        currentDialog.show();
    }

    final void showAdvancedBackupDialog() {
        View v = getLayoutInflater().inflate(R.layout.recovery_backup_custom, null);
        EditText nameInput = (EditText) v.findViewById(R.id.backupCustomName);
        CheckBox bootBox = (CheckBox) v.findViewById(R.id.backupBoot);
        CheckBox systemBox = (CheckBox) v.findViewById(R.id.backupSystem);
        CheckBox dataBox = (CheckBox) v.findViewById(R.id.backupData);
        CheckBox cacheBox = (CheckBox) v.findViewById(R.id.backupCache);
        CheckBox sdextBox = (CheckBox) v.findViewById(R.id.backupSdext);
        CheckBox sdext2Box = (CheckBox) v.findViewById(R.id.backupSdext2);
        CheckBox wimaxBox = (CheckBox) v.findViewById(R.id.backupWimax);
        CheckBox stayBox = (CheckBox) v.findViewById(R.id.backupCustomStay);
        CheckBox fixBox = (CheckBox) v.findViewById(R.id.backupFix);
        CheckBox zipBox = (CheckBox) v.findViewById(R.id.backupZip);
        RadioButton internalButton = (RadioButton) v.findViewById(R.id.backupCustomInternal);
        RadioButton altButton = (RadioButton) v.findViewById(R.id.backupCustomExtSd);
        // Same mount check as the simple dialog; without a card both target buttons are hidden.
        boolean altTarget = DeviceInfo.isExtSdMounted();
        if (!altTarget) {
            internalButton.setVisibility(View.GONE);
            altButton.setVisibility(View.GONE);
        }
        bootBox.setChecked(prefs.getBoolean("backups_boot", true));
        systemBox.setChecked(prefs.getBoolean("backups_system", true));
        dataBox.setChecked(prefs.getBoolean("backups_data", true));
        cacheBox.setChecked(prefs.getBoolean("backups_cache", true));
        sdextBox.setChecked(prefs.getBoolean("backups_sdext", false));
        sdext2Box.setChecked(prefs.getBoolean("backups_sdext2", false));
        // Wimax starts checked only when both the preference and the hardware say so.
        wimaxBox.setChecked(prefs.getBoolean("backups_wimax", false) && DeviceInfo.hasWimax());
        if (!DeviceInfo.hasWimax()) {
            wimaxBox.setVisibility(View.GONE);
        }
        stayBox.setChecked(prefs.getBoolean("recovery_stay", false));
        fixBox.setChecked(prefs.getBoolean("recovery_dlg_fix", false));
        internalButton.setChecked(true);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(v);
        builder.setTitle(getString(R.string.recovery_dlg_backup_custom))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.dlg_proceed),
                        new BackupStartClickListener(this, bootBox, systemBox, dataBox, cacheBox, sdextBox,
                                sdext2Box, wimaxBox, altTarget, altButton, stayBox, fixBox, nameInput, zipBox))
                .setNegativeButton(getString(R.string.dlg_cancel), new RecoveryResetListener(this));
        // Created before the watchers are attached and before show, since they write into its
        // title.
        currentDialog = builder.create();

        // the watchers write the space estimate into the title of currentDialog
        BackupSpaceBoxWatcher watcher = new BackupSpaceBoxWatcher(this, bootBox, systemBox, dataBox,
                cacheBox, sdextBox, sdext2Box, wimaxBox, altTarget, altButton);
        bootBox.setOnCheckedChangeListener(watcher);
        systemBox.setOnCheckedChangeListener(watcher);
        dataBox.setOnCheckedChangeListener(watcher);
        cacheBox.setOnCheckedChangeListener(watcher);
        sdextBox.setOnCheckedChangeListener(watcher);
        sdext2Box.setOnCheckedChangeListener(watcher);
        wimaxBox.setOnCheckedChangeListener(watcher);
        // The target buttons get their own watchers so switching target recomputes the estimate
        // for the other storage.
        altButton.setOnCheckedChangeListener(new BackupSpaceExtSdWatcher(this, internalButton, bootBox, systemBox,
                dataBox, cacheBox, sdextBox, sdext2Box, wimaxBox, altTarget, altButton));
        internalButton.setOnCheckedChangeListener(new BackupSpaceInternalWatcher(this, altButton, bootBox,
                systemBox, dataBox, cacheBox, sdextBox, sdext2Box, wimaxBox, altTarget));
        currentDialog.show();
        // The checkboxes were set before any listener was attached, so no estimate was computed
        // yet; this call computes it once with the current states.
        watcher.onCheckedChanged(bootBox, bootBox.isChecked());
    }

    // commit and reboot, commit only, or drop the queued actions
    final void showCommitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.recovery_dlg_commit_title))
                .setMessage(getString(R.string.recovery_dlg_commit_message))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.recovery_dlg_commit_reboot),
                        new RebootChoiceClickListener(this, new BootTaskRunnable(this),
                                new RebootManuallyResultRunnable(this), new RebootRecoveryResultRunnable(this)))
                .setNeutralButton(getString(R.string.recovery_dlg_commit),
                        new CommitClickListener(this, new BootTaskRunnable(this), new NoOpRunnable(this)))
                .setNegativeButton(getString(R.string.dlg_cancel),
                        new NegativeClickListener(new CleanupRunnable(this)));
        currentDialog = builder.create();
        currentDialog.show();
    }

    // md5 sum of the next queued zip; with none left the actions are committed
    final void runNextInstall() {
        // The previous md5 thread is waited on and dropped first, so only one is referenced at a
        // time.
        stopInstallThread();
        if (zipQueue.isEmpty()) {
            showCommitDialog();
            return;
        }
        // Only the head of the queue is checked here; this method does not remove that path from
        // zipQueue.
        zipInstallThread = new ZipMd5Thread(this, new Md5MessageHandler(this),
                ownerActivity, zipQueue.get(0));
        zipInstallThread.start();
    }

    final void openBackups() {
        Intent intent = new Intent(this, BackupChooser.class);
        intent.putExtra("dir", DeviceInfo.getExternalStorageDir());
        intent.putExtra("title", getString(R.string.backupchooser_available_backups));
        // Request code 2 marks the backups chooser in onActivityResult.
        startActivityForResult(intent, 2);
    }

    final void chooseFlashImage() {
        Intent intent = new Intent(this, ZipChooser.class);
        intent.putExtra("title", getString(R.string.recovery_choose_img_file));
        intent.putExtra("file_mask", ".img");
        // The partition extra marks this as an image flash rather than a zip queue request.
        intent.putExtra("flash_partition", "boot");
        startActivityForResult(intent, 1);
    }

    final void startFlash(String partition, String image) {
        // Any earlier flash is cancelled and awaited before a new thread replaces it.
        stopFlashThread();
        flashThread = new RecoveryFlashTask(new RecoveryMessageHandler(this), ownerActivity, deviceInfo,
                partition, image);
        flashThread.start();
    }

    final void onFlashComplete(boolean ok) {
        // Clears the finished thread's reference before reporting the result.
        stopFlashThread();
        if (ok) {
            showAlert(getString(R.string.message_flashOk));
        } else {
            showAlert(getString(R.string.recovery_flash_fail));
        }
    }

    final void stopFlashThread() {
        boolean retry = true;

        if (flashThread != null) {
            // Unlike stopInstallThread, this one cancels before waiting on the thread.
            flashThread.cancel();
            while (retry) {
                try {
                    flashThread.join(100);
                    retry = false;
                    flashThread = null;
                } catch (InterruptedException e) {
                }
            }
        }
    }

    final void showAlert(String message) {
        prepareAlert(message, false);
    }

    // keep: the custom backup dialog opens again after the alert, so that the entry can be mended
    final void prepareAlert(String message, boolean keep) {
        // With keep set, dismissing the alert runs AdvancedModeRunnable to open the custom backup
        // dialog again; otherwise it runs NoOpRunnable.
        Runnable next = keep ? new AdvancedModeRunnable(new AdvancedModeClickListener(this))
                : new NoOpRunnable(this);
        currentDialog = DialogHelper.createMessageDialog(this, message, next);
        currentDialog.show();
    }

    public final void dismissProgress() {
        if (progressDialog != null) {
            // The null check lets this be called from onDestroy and elsewhere without a progress
            // dialog open.
            progressDialog.hide();
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public final void onNeutral() {
        // Only currentDialog is closed; the queue dialog in confirmDialog is left as it is.
        if (currentDialog != null) {
            currentDialog.dismiss();
            currentDialog = null;
        }
    }

    @Override
    public final void display(String message) {
        DialogHelper.showToast(this, message);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The language is applied again each time a chooser returns, before any dialog strings are
        // read.
        UpdaterUtils.applyActivityLanguage(this);

        if (requestCode == 1) {
            // A cancelled chooser or empty data falls through to the queue and restore branches
            // below.
            if (resultCode == RESULT_OK && data != null) {
                String partition = data.getStringExtra("flash_partition");
                // A flash_partition extra means an image to flash; without it the path is a zip to
                // queue.
                if (partition != null) {
                    startFlash(partition, data.getStringExtra("path"));
                } else {
                    queueZip(data.getStringExtra("path"));
                }
            } else if (recoveryActions.hasInstallPaths()) {
                showQueueDialog();
            } else if (restoreInstall || recoveryActions.hasBackup()) {
                // no zip after all: the restore or backup queued before it is committed alone
                restoreInstall = false;
                showCommitDialog();
            }
        }

        // The flags are tested in order and only the first true one acts; with both reboot and
        // backup set, only the commit dialog opens.
        if (requestCode == 2 && resultCode == RESULT_OK && data != null) {
            if (data.getBooleanExtra("reboot", false)) {
                showCommitDialog();
            } else if (data.getBooleanExtra("restore_install_backup", false)) {
                // Marks a restore followed by zips, so a later cancelled chooser commits the
                // restore alone.
                restoreInstall = true;
                showBackupFirstDialog();
            } else if (data.getBooleanExtra("restore_install", false)) {
                restoreInstall = true;
                chooseFlashZip();
            } else if (data.getBooleanExtra("backup", false)) {
                showBackupFirstDialog();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recovery);
        ownerActivity = this;
        dataPool = (DataPool) getApplication();
        deviceInfo = dataPool.getDeviceInfo();
        prefs = dataPool.getPreferences();
        recoveryActions = dataPool.getScriptBuilder();
        installOptions = new RecoveryOptions(dataPool);

        UpdaterUtils.setWindowTitle(this);
        findViewById(R.id.recoverySettingsBtn).setOnClickListener(new OpenSettingsClickListener(this));
        buildMenu();

        if (savedInstanceState == null) {
            // a new start begins at the list; only a recreated activity shows its dialogs again
            currentDialog = null;
            confirmDialog = null;
        }
        // onDestroy cancels live threads, so a thread that is alive and cancelled was left by an
        // earlier instance and gets this instance's handler.
        if (zipInstallThread != null && zipInstallThread.isAlive() && zipInstallThread.isCancelled()) {
            zipInstallThread.attach(new Md5MessageHandler(this), this);
        }
        if (flashThread != null && flashThread.isAlive() && flashThread.isCancelled()) {
            flashThread.attach(new RecoveryMessageHandler(this), this);
        }
        // Dialogs kept in the statics are shown again with this instance as owner.
        if (currentDialog != null) {
            currentDialog.setOwnerActivity(this);
            currentDialog.show();
        }
        if (confirmDialog != null) {
            confirmDialog.setOwnerActivity(this);
            confirmDialog.show();
        }
        // Runs last, after the script builder, the threads and the dialogs are restored.
        handleIntent();
    }

    @Override
    public void onDestroy() {
        // Threads are cancelled, not awaited, so a recreated instance can reattach them.
        if (zipInstallThread != null && zipInstallThread.isAlive()) {
            zipInstallThread.cancel();
        }
        if (flashThread != null && flashThread.isAlive()) {
            flashThread.cancel();
        }
        dismissProgress();
        // Dialogs are dismissed but their references kept, so a recreated instance with saved
        // state can show them again.
        if (currentDialog != null) {
            currentDialog.dismiss();
        }
        if (confirmDialog != null) {
            confirmDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // Clicks are matched by title text against the same strings buildMenu used.
        String text = menuAdapter.getEntry(position).getTitle();

        if (text.equals(getString(R.string.recovery_menu_install))) {
            chooseFlashZip();
        } else if (text.equals(getString(R.string.recovery_menu_wipe))) {
            showWipeDialog();
        } else if (text.equals(getString(R.string.recovery_menu_backup))) {
            showBackupModeDialog();
        } else if (text.equals(getString(R.string.recovery_menu_restore))) {
            openBackups();
        } else if (text.equals(getString(R.string.recovery_menu_flash_image))) {
            chooseFlashImage();
        } else if (text.equals(getString(R.string.recovery_menu_reboot_recovery))) {
            showStayDialog();
        } else if (text.equals(getString(R.string.recovery_menu_reboot))) {
            // The two RebootRunnable instances differ only by their true or false flag.
            currentDialog = DialogHelper.createConfirmDialog(this, getString(R.string.recovery_dlg_reboot_commit),
                    new RebootRunnable(this, true), new RebootRunnable(this, false));
            currentDialog.show();
        } else if (text.equals(getString(R.string.recovery_menu_themer))) {
            // Runs inline on the UI thread.
            new OpenThemerRunnable(this).run();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so handleIntent reads the new one rather than the launch
        // intent.
        setIntent(intent);
        handleIntent();
    }

    // a zip opened in a file manager arrives with install_zip, path and time
    private void handleIntent() {
        Intent launch = getIntent();
        // A missing time reads as 0 and, while handledTime is still 0, counts as already handled.
        long time = launch.getLongExtra("time", 0);
        if (launch.getBooleanExtra("install_zip", false) && time != handledTime) {
            // Recorded before queuing; as handledTime is static, a recreated activity that sees
            // the same intent skips it.
            handledTime = time;
            String path = launch.getStringExtra("path");
            // A request without a path is dropped, though its time is still recorded as handled.
            if (path != null) {
                queueZip(path);
            }
        }
    }
}
