/*
 * Builds and drives a list screen of recovery backups. loadBackups scans eight clockworkmod
 * folders on internal storage, plus eight more on the external card when it is mounted, and turns
 * each non-empty subfolder into a BackupEntry with its partitions and filesystem type, grouped
 * under header rows. A tap or long press opens a context menu whose items are told apart by title
 * and lead to restore, rename, delete, md5 check or filesystem conversion dialogs. The md5 check
 * is a chain of Md5ScanThread runs over a static file list, advanced one file per runMd5Check call
 * from the end of the list. Restore may pass through that check before showRestoreDialog builds
 * checkbox rows from preferences and the entry's partitions. Static dialogs and thread state carry
 * over lifecycle callbacks, so onCreate and onResume show them again or reattach them.
 */
package ext.recovery.updater;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.text.InputFilter;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Lists the backups found in the clockworkmod folders. Dialogs, the md5 run and the selection are
 * static, so they outlive a pause and are reattached or shown again in onCreate and onResume; the
 * dialogs are closed when the activity is destroyed, as their windows belong to it.
 */
public class BackupChooser extends ListActivity implements View.OnClickListener, NeutralCallback {

    /**
     * Set to this in onCreate and used as the owner when dialogs are built.
     */
    ListActivity activity = null;
    /**
     * Taken from the application's DataPool at the end of onCreate; showRestoreDialog calls reset
     * on it, so it must be assigned before a restore is chosen.
     */
    static RecoveryScriptBuilder backupHelper = null;
    File backupDir;
    /**
     * Rows in display order: for each folder with backups, one header row with an empty name
     * followed by its sorted entries, or a single placeholder row when nothing was found. It is
     * null until the first loadBackups, and onResume checks that to decide whether to scan.
     */
    private List backups = null;
    /**
     * The one dialog slot shared by every menu action here; each new dialog replaces the
     * reference, and onCreate and onResume show whatever it still holds.
     */
    static AlertDialog currentDialog = null;
    static ProgressDialog progressDialog = null;
    private BackupListAdapter adapter;
    /**
     * Parallel with restoreChecked: the label and the check state at the same index form one row,
     * and both are rebuilt on each showRestoreDialog.
     */
    CharSequence[] restoreItems;
    boolean[] restoreChecked;
    /**
     * Restore row label text mapped to that row's check state, refilled by showRestoreDialog.
     */
    static HashMap<String, Boolean> restoreChoices = null;
    protected static SharedPreferences prefs;
    static boolean backupFirst = false;
    /**
     * Absolute paths still pending in the md5 run; the last element is the file being checked.
     * Null means no run, which makes the next runMd5Check scan a folder.
     */
    static ArrayList md5Files = null;
    static Md5ScanThread md5Thread = null;
    /**
     * Number of files collected when the scan started; it is not lowered as files are removed from
     * md5Files.
     */
    static int md5FileCount = 0;
    /**
     * Cleared when a run starts and read when it ends to decide whether the warning dialog
     * appears.
     */
    static boolean md5Mismatch = false;
    static HashMap md5Results = null;
    /**
     * Entry picked for restore; static, so showRestoreDialog can read it after an md5 run, and
     * cleared by clearSelection.
     */
    static BackupEntry selectedBackup = null;
    /**
     * True while only the placeholder row is listed; onResume then leaves the context menu
     * unregistered.
     */
    private static Boolean noBackups = false;
    static DataPool dataPool;
    private static int row1Color = 0;
    private static int row2Color = 0;
    /**
     * Assigned in onCreate before loadBackups, which writes the folder being scanned into it.
     */
    private static TextView titleText = null;

    // returns the last path segment if the path contains a separator beyond the root
    static String getBackupName(String path) {
        // Example: "/sdcard/clockworkmod/backup/nightly" has its last '/' above position 1, so the
        // result is "nightly"; "/nightly" has it at 0 and is returned whole, as is a path with no
        // '/'.
        int pos = path.lastIndexOf('/');
        if (pos > 1) {
            pos++;
            path = path.substring(pos);
        }
        return path;
    }

    // writes the given fs type for every partition of the backup into its fsinfo file
    static void convertFilesystem(String fsType, BackupEntry entry) {
        // Each line is the mount point, a tab, then the type ending in a newline. Example: fsType
        // "ext4" for an entry with data and cache, partitions accessible, gives a /data line and a
        // /cache line, each followed by a tab and ext4.
        String line = fsType + "\n";
        ArrayList lines = new ArrayList();
        if (entry.hasSdExt()) {
            lines.add("/sd-ext\t" + line);
        }
        if (entry.hasSdExt2()) {
            lines.add("/sd-ext2\t" + line);
        }
        // system, data and cache are written only when SysInterface.canAccessPartitions() is true;
        // the sd-ext lines are written either way.
        if (SysInterface.canAccessPartitions()) {
            if (entry.hasSystem()) {
                lines.add("/system\t" + line);
            }
            if (entry.hasData()) {
                lines.add("/data\t" + line);
            }
            if (entry.hasCache()) {
                lines.add("/cache\t" + line);
            }
        }
        // With no matching partition nothing is written, and any existing fsinfo stays as it was.
        if (!lines.isEmpty()) {
            UpdaterUtils.writeLines(entry.getPath() + "/fsinfo", lines);
        }
    }

    /**
     * Each call either starts a run or advances one: with md5Files null it scans path, otherwise
     * it drops the last pending path and checks the new last one, and path is then used only for
     * the warning dialog. Example with files a, b, c: the first call checks c with count 3, the
     * next drops c and checks b with 2, the next drops b and checks a with 1, and a fourth call
     * sees one entry left and ends the run.
     */
    final void runMd5Check(String path) {
        if (md5Files != null) {
            if (!md5Files.isEmpty()) {
                // One entry left means the final file is done. The dialog appears only when
                // md5Mismatch is set, and md5Files stays as it is until it is cleared.
                if (md5Files.size() == 1) {
                    if (md5Mismatch) {
                        showMd5Error(path);
                    }
                    return;
                }

                // Taken before each later file's thread starts; showMd5Error and the empty or
                // failed scan below release it.
                UpdaterUtils.acquireWakeLock();
                md5Files.remove(md5Files.size() - 1);
                // The count passed is the number of files still pending, including the one now
                // being checked.
                md5Thread = new Md5ScanThread(this, new BackupChooserHandler(this), activity, (String) md5Files.get(md5Files.size() - 1), md5Files.size());
                md5Thread.start();
                return;
            }

            // A list that is non-null but empty also ends here; the warning appears only with
            // md5Mismatch set.
            if (md5Mismatch) {
                showMd5Error(path);
            }
            return;
        }

        // Start of a new run: the flag, results and count are reset before the folder is read.
        md5Mismatch = false;
        md5Results = new HashMap();
        File f = new File(path);
        // listFiles returns null when path is not a readable folder; the loop then throws and the
        // catch below only releases the wake lock.
        File[] files = f.listFiles();
        md5Files = new ArrayList();
        md5FileCount = 0;

        try {
            for (File file : files) {
                // Hidden entries are skipped, except names containing .android_secure, which are
                // taken even when they are folders; names containing md5 or fsinfo are excluded
                // from the check.
                if ((file.isFile() && file.getName().charAt(0) != '.')
                        || file.getName().contains(".android_secure")) {
                    if (!file.getName().contains("md5")
                            && !file.getName().contains("fsinfo")) {
                        md5Files.add(file.getAbsolutePath());
                        md5FileCount++;
                    }
                }
            }

            if (!md5Files.isEmpty()) {
                // The run begins with the last collected file and walks toward the first.
                md5Thread = new Md5ScanThread(this, new BackupChooserHandler(this), activity, (String) md5Files.get(md5Files.size() - 1), md5Files.size());
                md5Thread.start();
                UpdaterUtils.acquireWakeLock();
            } else {
                // Nothing to check: md5Files goes back to null so the next call scans again, and
                // no dialog is shown here.
                md5Files = null;
                UpdaterUtils.releaseWakeLock();
            }
        } catch (Exception ex) {
            UpdaterUtils.releaseWakeLock();
        }
    }

    final void showMd5Error(String path) {
        // The wake lock and progress dialog are ended on every call; only the warning depends on
        // the state below.
        UpdaterUtils.releaseWakeLock();
        dismissProgress();

        // Shown when there was nothing to check, or when the last file of a run has finished with
        // md5Mismatch set. The positive button passes path on for correction.
        if ((md5Files == null) || (md5Mismatch && md5Files.size() == 1)) {
            currentDialog = new AlertDialog.Builder(activity)
                    .setTitle(getString(R.string.backupchooser_md5_notallok))
                    .setCancelable(false)
                    .setMessage(R.string.backupchooser_md5_notallok_warning)
                    .setPositiveButton(
                            getString(R.string.backupchooser_correct_md5),
                            new CorrectMd5ClickListener(this, path))
                    .setNegativeButton(getString(R.string.dlg_cancel),
                            new BackupCleanupClickListener(this))
                    .show();
        }
    }

    // interrupts the md5 thread and waits until it has finished
    static void finishMd5() {
        if (md5Thread != null) {
            boolean waiting = true;
            md5Thread.interrupt();
            while (waiting) {
                try {
                    // join(100L) returns after at most 100 ms whether or not the thread has ended,
                    // so the loop repeats only when the calling thread is interrupted during the
                    // join; once a join returns, md5Thread is cleared.
                    md5Thread.join(100L);
                    waiting = false;
                    md5Thread = null;
                } catch (InterruptedException e) {
                }
            }
        }
    }

    private void showMessage(String msg) {
        // Puts msg in the shared dialog slot; DismissMessageRunnable gets this activity so it can
        // close it.
        currentDialog = DialogHelper.createMessageDialog(activity, msg, new DismissMessageRunnable(this));
        currentDialog.show();
    }

    static void resetMd5FileCount() {
        md5FileCount = 0;
    }

    static void clearMd5Results() {
        md5Results = null;
    }

    // drops the files still pending a check, so the next runMd5Check scans the folder again
    static void clearMd5Pending() {
        md5Files = null;
    }

    static void clearSelection() {
        // Forgets the chosen entry and the pending md5 list together; showRestoreDialog calls it
        // after copying selectedBackup to a local.
        selectedBackup = null;
        md5Files = null;
    }

    final void dismissProgress() {
        // Dismisses and drops the static progress dialog, so onCreate and onResume will not show
        // it again.
        if (progressDialog != null) {

            progressDialog.hide();
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    static void hideProgress() {
        // Unlike dismissProgress it keeps the static reference, so onCreate and onResume call show
        // on it again.
        if (progressDialog != null) {
            progressDialog.hide();
            progressDialog.dismiss();
        }
    }

    /**
     * Hides without dismissing. The static dialog is shown again in onResume, and only onNeutral
     * (also at onDestroy) dismisses and clears it.
     */
    private static void hideDialog() {
        if (currentDialog != null) {
            currentDialog.hide();
        }
    }

    @Override
    public final void onNeutral() {
        // A null slot is ignored, so repeated calls, as from onDestroy after a button, do nothing
        // more.
        if (currentDialog != null) {
            currentDialog.dismiss();
            currentDialog = null;
        }
    }

    // the no-argument form the dialog runnables use
    final void dismissDialog() {
        onNeutral();
    }

    /**
     * Closes and clears the static dialog at each step of an md5 run, so onCreate and onResume do
     * not show a finished dialog again. The md5 files, results and flag are left as they are.
     */
    static void resetState() {
        if (currentDialog != null) {
            currentDialog.dismiss();
            currentDialog = null;
        }
    }

    /**
     * Rebuilds backups and installs a new adapter; titleText and prefs must already be set, as
     * both are used here.
     */
    protected final void loadBackups() {
        // Both storage roots get the same eight folders: full backups plus one per partition under
        // advanced.
        String sd = DeviceInfo.getExternalStorageDir() + "/clockworkmod";
        String sdext = DeviceInfo.getSdcardPath() + "/clockworkmod";
        final String[] backupPaths = {
                sd + "/backup",
                sd + "/advanced/cache",
                sd + "/advanced/boot",
                sd + "/advanced/system",
                sd + "/advanced/data",
                sd + "/advanced/sd-ext",
                sd + "/advanced/sd-ext2",
                sd + "/advanced/wimax"};

        final String[] extSdBackupPaths = {sdext + "/backup",
                sdext + "/advanced/cache",
                sdext + "/advanced/boot",
                sdext + "/advanced/system",
                sdext + "/advanced/data",
                sdext + "/advanced/sd-ext",
                sdext + "/advanced/sd-ext2",
                sdext + "/advanced/wimax"};

        // The external folders are included only while the card is mounted, giving sixteen paths
        // instead of eight.
        final boolean extsd_mounted = DeviceInfo.isExtSdMounted();
        String[] combobackupPaths = {};
        if (extsd_mounted) {
            combobackupPaths = SysInterface.concatArrays(backupPaths, extSdBackupPaths);
        } else {
            combobackupPaths = backupPaths;
        }

        backups = new ArrayList();
        try {
            Date date = null;
            Calendar cal = Calendar.getInstance();
            ArrayList files = null;
            String prefix = null;

            int len = combobackupPaths.length;
            for (int i = 0; i < len; i++) {
                String path = combobackupPaths[i];
                // The list gathered for the previous path is flushed at the top of the next
                // iteration. It is sorted, then headed by a row with an empty name whose first
                // field is the prefix still left from that path. The last path's list is added
                // after the loop with the same header, and an empty group adds nothing.
                if (files != null && files.size() > 0) {
                    Collections.sort(files);
                    //group sections
                    files.add(0, new BackupEntry(prefix, "", "", "", "", false, false, false, false, false, false, false, false, 0, 0, 0, 0, false, "", 0));
                    backups.addAll(files);
                }
                files = new ArrayList();
                File f = new File(path);
                if (f.exists()) {
                    File[] backupFiles = f.listFiles();
                    // Shows the folder being scanned; the intent title in onCreate and the mode
                    // text at the end of this method can replace it.
                    titleText.setText(getString(R.string.curr_dir) + f.getName());
                    for (File backupFile : backupFiles) {
                        // Only visible subfolders count, and one with no files is skipped by the
                        // continue below, so it never becomes a row.
                        if (backupFile.isDirectory() && backupFile.getName().charAt(0) != '.') {
                            Date created = new Date(backupFile.lastModified());
                            DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
                            DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.MEDIUM);
                            dateFormat.format(created);
                            date = created;
                            cal.setTime(date);
                            // Year, month, day, hour and minute of the folder's last modification;
                            // Calendar months are zero-based, so January is 0.
                            int[] timestamp = new int[5];
                            timestamp[0] = cal.get(Calendar.YEAR);
                            timestamp[1] = cal.get(Calendar.MONTH);
                            timestamp[2] = cal.get(Calendar.DAY_OF_MONTH);
                            timestamp[3] = cal.get(Calendar.HOUR_OF_DAY);
                            timestamp[4] = cal.get(Calendar.MINUTE);
                            File f1 = backupFile;
                            String desc = "";

                            String[] list = f1.list();
                            if (list.length == 0) {
                                continue;
                            }

                            boolean hasBoot = false;
                            boolean hasData = false;
                            boolean hasSystem = false;
                            boolean hasSystemLib = false;
                            boolean hasCache = false;
                            boolean hasSdExt = false;
                            boolean hasSdExt2 = false;
                            boolean isTar = false;
                            boolean hasWimax = false;
                            boolean hasData2 = false;
                            boolean hasData3 = false;
                            boolean hasSystem2 = false;
                            boolean hasSystem3 = false;
                            boolean hasCache2 = false;
                            boolean hasCache3 = false;
                            boolean hasSdExt3 = false;
                            boolean hasSdExt4 = false;
                            boolean hasSdExt5 = false;
                            boolean hasSdExt6 = false;
                            String containing = null;

                            // The has flags are reassigned for every file, so after this loop they
                            // describe only the last file; containing, which accumulates across
                            // files, is what decides an entry's flags below.
                            for (String filename : list) {
                                // find the criterias for the yaffs and ext4 image of boot, system, cache and data partition
                                if (filename != null) {
                                    hasBoot = filename.matches(".*boot.*");
                                    hasData = filename.matches(".*data.*");
                                    // system[^_] needs one character after system that is not an
                                    // underscore, so system.img matches and system_lib.img does
                                    // not.
                                    hasSystem = filename.matches(".*system[^_].*");
                                    hasSystemLib = filename.matches(".*system_lib.*");
                                    hasCache = filename.matches(".*cache.*");
                                    // ext[^2] separates the two sd partitions: sd-ext.img matches
                                    // here and sd-ext2.img does not.
                                    hasSdExt = filename.matches(".*sd.*ext[^2].*");
                                    hasSdExt2 = filename.matches(".*sd.*ext2.*");

                                    // isTar stays true once any file name contains tar, and the
                                    // rest of the folder is then read with the tar rules.
                                    if (!isTar) {
                                        isTar = filename.matches(".*tar.*");
                                    }

                                    if (isTar) {
                                        hasBoot = filename.matches(".*boot.*");
                                        hasData = filename.matches(".*data.*");
                                        if (hasData) {
                                            // For tar files the filesystem is taken from the name
                                            // too, so data.ext4.tar sets hasData2.
                                            hasData2 = filename.matches(".*ext4.*");
                                            hasData3 = filename.matches(".*ext3.*");
                                        }
                                        hasSystem = filename.matches(".*system.*");
                                        if (hasSystem) {
                                            hasSystem2 = filename.matches(".*ext4.*");
                                            hasSystem3 = filename.matches(".*ext3.*");
                                        }
                                        hasSystemLib = filename.matches(".*system_lib.*");
                                        if (hasSystemLib) {
                                            filename.matches(".*ext4.*");
                                            filename.matches(".*ext3.*");
                                        }
                                        hasCache = filename.matches(".*cache.*");
                                        if (hasCache) {
                                            hasCache2 = filename.matches(".*ext4.*");
                                            hasCache3 = filename.matches(".*ext3.*");
                                        }
                                        hasSdExt = filename.matches(".*sd.*ext[^2].*");
                                        if (hasSdExt) {
                                            hasSdExt3 = filename.matches(".*ext4.*");
                                            hasSdExt4 = filename.matches(".*ext3.*");
                                        }
                                        hasSdExt2 = filename.matches(".*sd.*ext2.*");
                                        if (hasSdExt2) {
                                            hasSdExt5 = filename.matches(".*ext4.*");
                                            hasSdExt6 = filename.matches(".*ext3.*");
                                        }
                                    } else {
                                        hasBoot = filename.matches(".*boot.*");
                                        hasData = filename.matches(".*data.*");
                                        hasSystem = filename.matches(".*system[^_].*");
                                        hasSystemLib = filename.matches(".*system_lib.*");
                                        hasCache = filename.matches(".*cache.*");
                                        hasSdExt = filename.matches(".*sd.*ext[^2].*");
                                        hasSdExt2 = filename.matches(".*sd.*ext2.*");
                                    }

                                    hasWimax = filename.matches(".*wimax.*");

                                    if (hasBoot || hasData || hasSystem || hasCache || hasSdExt || hasSdExt2 || hasWimax) {
                                        //check them (up to) two times, for tar and img endings
                                        int tmp = filename.lastIndexOf('.');
                                        if (tmp != -1) {
                                            filename = filename.substring(0, tmp);
                                        }
                                        tmp = filename.lastIndexOf('.');
                                        if (tmp != -1) {
                                            filename = filename.substring(0, tmp);
                                        }
                                        // add partition which was backed up to the description
                                        if (containing == null) {
                                            // Example: files boot.img then data.img give the label
                                            // text followed by " boot, data".
                                            containing = getString(R.string.backupchooser_containing_backups) + " " + filename;
                                        } else {
                                            containing += ", " + filename;
                                        }

                                        // get the fs type from the fsinfo file if existing
                                        String checkfs = null;
                                        File fsfile = new File(backupFile.getAbsolutePath() + "/fsinfo");
                                        if (fsfile.exists()) {
                                            try {
                                                // A non-null result from each lookup counts as that
                                                // type being present; any exception leaves checkfs
                                                // null and falls through to the name rules.
                                                String ext4 = UpdaterUtils.readMatchingLine(fsfile.getAbsolutePath(), ".*(ext4)");
                                                String ext3 = UpdaterUtils.readMatchingLine(fsfile.getAbsolutePath(), ".*(ext3)");
                                                if (ext4 != null && ext3 != null) {
                                                    checkfs = "ext4, ext3";
                                                } else if (ext4 != null) {
                                                    checkfs = "ext4";
                                                } else if (ext3 != null) {
                                                    checkfs = "ext3";
                                                } else {
                                                    checkfs = null;
                                                }
                                            } catch (Exception e) {
                                            }
                                        }
                                        // Without fsinfo, tar names decide, and ext3 is appended
                                        // only after ext4; an ext3-only tar folder keeps null here
                                        // and reaches the ext3 default below with the same text.
                                        if (checkfs == null && isTar) {
                                            if (hasData2 || hasSystem2 || hasCache2 || hasSdExt3 || hasSdExt5)
                                                checkfs = "ext4";

                                            if (hasData3 || hasSystem3 || hasCache3 || hasSdExt4 || hasSdExt6) {
                                                if (checkfs != null)
                                                    checkfs += ", ext3";
                                            }
                                        }
                                        if (checkfs == null)
                                            checkfs = "ext3";

                                        // desc is rewritten for each matching file, so the entry
                                        // shows the value from the last one.
                                        if (isTar)
                                            desc = "Type: tar | " + checkfs;
                                        else
                                            desc = "Type: yaffs2 | " + checkfs;
                                    }
                                }
                            }

                            //Generate prefix for the group in the list view with external storage
                            if (path != null) {
                                String newPrefix = new String();
                                // Example: /mnt/sdcard/ext_sd/clockworkmod/backup gives
                                // clockworkmod/backup, and with the card mounted and the path
                                // containing sdext, external: clockworkmod/backup. Paths under
                                // neither root get an empty prefix.
                                if (path.startsWith("/mnt/sdcard/ext_sd/")) { //check if this is from the external sd
                                    newPrefix = new String(path.substring("/mnt/sdcard/ext_sd/".length()));
                                } else if (path.startsWith("/mnt/sdcard/")) {
                                    newPrefix = new String(path.substring("/mnt/sdcard/".length()));
                                } else {
                                    newPrefix = "";
                                }
                                String extprefix = "";
                                if (DeviceInfo.isExtSdMounted()) {
                                    if (path.contains(sdext)) {
                                        extprefix = "external: ";
                                    } else {
                                        extprefix = "internal: ";
                                    }
                                }
                                prefix = new String(extprefix + newPrefix);
                            }
                            // No partition image was recognised: the row gets the is_empty label,
                            // the flags left by the last file, no type text and no tar mark.
                            if (containing == null) {
                                files.add(new BackupEntry(prefix, backupFile.getName(), getString(R.string.created) + " " + dateFormat.format(date) + ", " + timeFormat.format(date), backupFile.getAbsolutePath(),
                                        getString(R.string.is_empty),
                                        hasBoot, hasSystem, hasData, hasCache, hasSdExt, hasSdExt2, hasSystemLib, hasWimax, timestamp[0], timestamp[1], timestamp[2], timestamp[3], false, "", date.getTime()));
                            } else {


                                // Flags come from the joined name list rather than the per-file
                                // flags, so a partition found in any file is marked.
                                boolean containsBoot = containing.matches(".*boot.*");
                                boolean containsData = containing.matches(".*data.*");
                                // The extra .*system form accepts a list ending in system, where
                                // system[^_] would need one more character; for example a list
                                // ending in ", boot, system".
                                boolean containsSystem = containing.matches(".*system") || containing.matches(".*system[^_].*");
                                boolean containsSystemLib = containing.matches(".*system_lib.*");
                                boolean containsCache = containing.matches(".*cache.*");
                                // The optional group likewise lets a list that ends in sd-ext
                                // match with nothing after it.
                                boolean containsSdExt = containing.matches(".*sd.*ext([^2].*|^)?");
                                boolean containsSdExt2 = containing.matches(".*sd.*ext2.*");
                                boolean containsWimax = containing.matches(".*wimax.*");

                                files.add(new BackupEntry(prefix, backupFile.getName(), getString(R.string.created) + " " + dateFormat.format(date) + ", " + timeFormat.format(date), backupFile.getAbsolutePath(), containing,
                                        containsBoot, containsSystem, containsData, containsCache, containsSdExt, containsSdExt2, containsSystemLib, containsWimax, timestamp[0], timestamp[1], timestamp[2], timestamp[3], isTar, desc, date.getTime()));
                            }
                        }
                    }
                }
            }

            if (files != null && files.size() > 0) {
                Collections.sort(files);
                files.add(0, new BackupEntry(prefix, "", "", "", "", false, false, false, false, false, false, false, false, 0, 0, 0, 0, false, "", 0));
                backups.addAll(files);

            }
            if (backups.isEmpty()) {
                // The placeholder has a null description, which keeps onListItemClick from opening
                // a menu, and the context menu is unregistered so a long press does nothing
                // either.
                backups.add(new BackupEntry("", getString(R.string.backupchooser_no_backups_available),
                        "", "", "", false, false, false, false, false, false, false, false, 0, 0, 0, 0, false, null, 0));
                unregisterForContextMenu(getListView());
                noBackups = true;
            } else {
                noBackups = false;
                registerForContextMenu(getListView());
            }
        } catch (Exception ex) {
        }

        // Also reached after an exception in the scan, so the list shows whatever rows were
        // gathered before it.
        adapter = new BackupListAdapter(this, backups);
        setListAdapter(adapter);

        // change listview's title beginning from here
        if (getIntent().getStringExtra("title") != null && (getIntent().getStringExtra("title").contains(getString(R.string.backupchooser_available_backups)) || getIntent().getStringExtra("title").contains("backup"))) {
            // Replaces the scanning title when the intent's title mentions backups; the mode shown
            // comes from the ext_backups_use_tar preference.
            if (prefs.getBoolean("ext_backups_use_tar", false)) {
                titleText.setText(getString(R.string.backupchooser_available_backups) + " | Backup mode: tar");
            } else {
                titleText.setText(getString(R.string.backupchooser_available_backups) + " | Backup mode: yaffs");
            }
        }
    }

    public final void showRestoreDialog() {
        // Needs selectedBackup set and backupHelper assigned; the entry is copied first because
        // clearSelection nulls the static field.
        final BackupEntry item = selectedBackup;

        UpdaterUtils.applyActivityLanguage(this);
        clearSelection();
        // A tar backup is refused when DeviceInfo.isVersionNewer("226.0.0") is false; the helper
        // is reset on both paths.
        if (item.isTar() && !DeviceInfo.isVersionNewer("226.0.0")) {
            showMessage(getString(R.string.backupchooser_backup_tar_version_too_low));
            backupHelper.reset();
            return;
        }

        backupHelper.reset();

        restoreChoices = new HashMap();
        HashMap restoreInts = new HashMap();

        // Counts the partitions that get a row; system_lib has none and is not counted, and zero
        // means an empty-folder message instead of a dialog.
        int checkboxCount = 0;
        if (item.hasBoot())
            checkboxCount++;
        if (item.hasSystem())
            checkboxCount++;
        if (item.hasData())
            checkboxCount++;
        if (item.hasCache())
            checkboxCount++;
        if (item.hasSdExt())
            checkboxCount++;
        if (item.hasSdExt2())
            checkboxCount++;
        if (item.hasWimax())
            checkboxCount++;
        if (checkboxCount == 0) {
            showMessage(getString(R.string.backupchooser_folder_empty));
        } else {
            // When DeviceInfo.isVersionNewer("226.0.0") is false, the dialog opens only for four
            // or more partitions; otherwise an info message replaces it.
            if ((DeviceInfo.isVersionNewer("226.0.0") || checkboxCount >= 4)) {
                // customization: only show super wipe and all components option if advanced_mode is active
                int firstPartitionsIndex = -1;
                int arrCount = 0;
                // Advanced row layout: 0 stay, 1 backup first, 2 install, 3 all, then 4 and 5 for
                // the two super wipe choices when available, then one row per partition from
                // arrCount on. Example: with super wipe and a backup of boot, system and data,
                // checkboxCount is 3 + 6 = 9, boot, system and data sit at rows 6, 7 and 8, and
                // firstPartitionsIndex is 6.
                if (prefs.getBoolean("app_use_advanced_mode", false)) {
                    if (prefs.getBoolean("app_use_advanced_mode", false) && (DeviceInfo.isVersionNewer("220.0.0"))) {
                        //use additional entries from super wipe
                        checkboxCount += 6;
                        arrCount = 6;

                        restoreChecked = new boolean[checkboxCount];
                        restoreItems = new CharSequence[checkboxCount];
                    } else {
                        checkboxCount += 4;
                        arrCount = 4;
                        restoreChecked = new boolean[checkboxCount];
                        restoreItems = new CharSequence[checkboxCount];
                    }
                    // restoreInts maps each label's resource id to its row; install is row 2 and
                    // all is row 3, matching restoreItems.
                    restoreInts.put(R.string.recovery_dlg_stay, 0);
                    restoreInts.put(R.string.restore_dlg_backup, 1);
                    restoreInts.put(R.string.restore_dlg_all, 3);
                    restoreInts.put(R.string.restore_dlg_install, 2);

                    restoreItems[0] = getString(R.string.recovery_dlg_stay);
                    restoreItems[1] = getString(R.string.restore_dlg_backup);
                    restoreItems[2] = getString(R.string.restore_dlg_install);
                    restoreItems[3] = getString(R.string.restore_dlg_all);
                    if (prefs.getBoolean("app_use_advanced_mode", false) && (DeviceInfo.isVersionNewer("220.0.0"))) {
                        restoreItems[4] = getString(R.string.recovery_dlg_superwipe_ext3);
                        restoreItems[5] = getString(R.string.recovery_dlg_superwipe_ext4);

                        restoreInts.put(R.string.recovery_dlg_superwipe_ext3, 4);
                        restoreInts.put(R.string.recovery_dlg_superwipe_ext4, 5);
                    }

                    restoreChecked[0] = prefs.getBoolean("recovery_stay", false);
                    restoreChecked[1] = prefs.getBoolean("restore_dlg_backup", true);
                    restoreChecked[2] = prefs.getBoolean("restore_dlg_install", false);
                    restoreChecked[3] = prefs.getBoolean("restore_dlg_all", true);
                    if (prefs.getBoolean("app_use_advanced_mode", false) && (DeviceInfo.isVersionNewer("220.0.0"))) {
                        restoreChecked[4] = prefs.getBoolean("recovery_dlg_superwipe_ext3", false);
                        restoreChecked[5] = prefs.getBoolean("recovery_dlg_superwipe_ext4", false);
                        // just ensure that only one option (ext3 or ext4)
                        if (restoreChecked[4] && restoreChecked[5]) {
                            restoreChecked[5] = false;
                            prefs.edit().putBoolean("recovery_dlg_superwipe_ext4", false).commit();
                        }
                    }

                    // The first present partition sets firstPartitionsIndex; later ones only
                    // advance arrCount.
                    if (item.hasBoot()) {
                        if (firstPartitionsIndex == -1)
                            firstPartitionsIndex = arrCount;
                        restoreInts.put(R.string.restore_dlg_boot, arrCount);
                        restoreItems[arrCount] = getString(R.string.restore_dlg_boot);
                        restoreChecked[arrCount] = prefs.getBoolean("restore_dlg_boot", true);
                        arrCount++;
                    }
                    if (item.hasSystem()) {
                        if (firstPartitionsIndex == -1)
                            firstPartitionsIndex = arrCount;
                        restoreInts.put(R.string.restore_dlg_system, arrCount);
                        restoreItems[arrCount] = getString(R.string.restore_dlg_system);
                        restoreChecked[arrCount] = prefs.getBoolean("restore_dlg_system", true);
                        arrCount++;
                    }
                    if (item.hasData()) {
                        if (firstPartitionsIndex == -1)
                            firstPartitionsIndex = arrCount;
                        restoreInts.put(R.string.restore_dlg_data, arrCount);
                        restoreItems[arrCount] = getString(R.string.restore_dlg_data);
                        restoreChecked[arrCount] = prefs.getBoolean("restore_dlg_data", true);
                        arrCount++;
                    }
                    if (item.hasCache()) {
                        if (firstPartitionsIndex == -1)
                            firstPartitionsIndex = arrCount;
                        restoreInts.put(R.string.restore_dlg_cache, arrCount);
                        restoreItems[arrCount] = getString(R.string.restore_dlg_cache);
                        restoreChecked[arrCount] = prefs.getBoolean("restore_dlg_cache", true);
                        arrCount++;
                    }
                    if (item.hasSdExt()) {
                        if (firstPartitionsIndex == -1)
                            firstPartitionsIndex = arrCount;
                        restoreInts.put(R.string.restore_dlg_sdext, arrCount);
                        restoreItems[arrCount] = getString(R.string.restore_dlg_sdext);
                        restoreChecked[arrCount] = prefs.getBoolean("restore_dlg_sdext", true);
                        arrCount++;
                    }
                    if (item.hasSdExt2()) {
                        if (firstPartitionsIndex == -1)
                            firstPartitionsIndex = arrCount;
                        restoreInts.put(R.string.restore_dlg_sdext2, arrCount);
                        restoreItems[arrCount] = getString(R.string.restore_dlg_sdext2);
                        restoreChecked[arrCount] = prefs.getBoolean("restore_dlg_sdext2", true);
                        arrCount++;
                    }
                    if (item.hasWimax()) {
                        if (firstPartitionsIndex == -1)
                            firstPartitionsIndex = arrCount;
                        restoreInts.put(R.string.restore_dlg_wimax, arrCount);
                        restoreItems[arrCount] = getString(R.string.restore_dlg_wimax);
                        // wimax defaults to unchecked
                        restoreChecked[arrCount] = prefs.getBoolean("restore_dlg_wimax", false);
                    }

                    for (int i = 0; i < restoreItems.length; i++) {
                        restoreChoices.put((String) restoreItems[i], restoreChecked[i]);
                    }
                    // All-row rule: if every partition row is checked, all is checked too, and one
                    // unchecked partition clears it; super wipe rows are skipped in this test.
                    boolean select_all = true;
                    for (int i = firstPartitionsIndex; i < restoreItems.length; i++) {
                        if ((restoreItems[i].toString().equals(getString(R.string.recovery_dlg_superwipe_ext3))) || restoreItems[i].toString().equals(getString(R.string.recovery_dlg_superwipe_ext4))) {
                            continue;
                        } else {
                            if (restoreChecked[i] == false) {
                                select_all = false;
                            }
                        }
                    }

                    if (select_all == false) {
                        restoreChecked[(Integer) restoreInts.get(R.string.restore_dlg_all)] = false;
                    } else {
                        restoreChecked[(Integer) restoreInts.get(R.string.restore_dlg_all)] = true;
                        for (int i = firstPartitionsIndex; i < restoreItems.length; i++) {
                            if ((restoreItems[i].toString().equals(getString(R.string.recovery_dlg_superwipe_ext3))) || restoreItems[i].toString().equals(getString(R.string.recovery_dlg_superwipe_ext4))) {
                                continue;
                            } else {
                                restoreChecked[i] = true;
                            }
                        }
                    }
                } else {
                    // without advanced mode only the general options are offered
                    arrCount = 3;
                    // Three rows only: stay, backup first and install, with no all row and no
                    // partition rows.
                    restoreItems = new CharSequence[arrCount];
                    restoreItems[0] = getString(R.string.recovery_dlg_stay);
                    restoreInts.put(R.string.recovery_dlg_stay, 0);
                    restoreItems[1] = getString(R.string.restore_dlg_backup);
                    restoreItems[2] = getString(R.string.restore_dlg_install);
                    restoreInts.put(R.string.restore_dlg_backup, 1);
                    restoreInts.put(R.string.restore_dlg_install, 2);

                    restoreChecked = new boolean[arrCount];
                    restoreChecked[0] = prefs.getBoolean("recovery_stay", false);
                    restoreChecked[1] = prefs.getBoolean("restore_dlg_backup", true);
                    restoreChecked[2] = prefs.getBoolean("restore_dlg_install", false);

                    firstPartitionsIndex = -1;
                }

                if (firstPartitionsIndex == -1) {
                    // With no partition rows the index is install's row plus one; in the three-row
                    // layout that is 3, equal to the row count, so the partition range is empty.
                    firstPartitionsIndex = (Integer) restoreInts.get(R.string.restore_dlg_install) + 1;
                }
                // Refilled after the all-row adjustment, so the map holds the states the dialog
                // opens with, keyed by label text.
                for (int i = 0; i < restoreItems.length; i++) {
                    restoreChoices.put((String) restoreItems[i], restoreChecked[i]);
                }

                // Preference keys in row order: each row's key is put at the row restoreInts gives
                // for its label, so absent partitions leave no gap.
                String[] storingArray = new String[restoreItems.length];
                // storingIds and storingKeys are parallel, so the id at each index pairs with the
                // key at the same index. Example: boot at row 6 and data at row 7 put
                // restore_dlg_boot at index 6 and restore_dlg_data at index 7.
                int[] storingIds = {R.string.recovery_dlg_stay, R.string.restore_dlg_backup, R.string.restore_dlg_install, R.string.restore_dlg_all, R.string.recovery_dlg_superwipe_ext3, R.string.recovery_dlg_superwipe_ext4, R.string.restore_dlg_boot, R.string.restore_dlg_system, R.string.restore_dlg_data, R.string.restore_dlg_cache, R.string.restore_dlg_sdext, R.string.restore_dlg_sdext2, R.string.restore_dlg_wimax};
                String[] storingKeys = {"recovery_stay", "restore_dlg_backup", "restore_dlg_install", "restore_dlg_all", "recovery_dlg_superwipe_ext3", "recovery_dlg_superwipe_ext4", "restore_dlg_boot", "restore_dlg_system", "restore_dlg_data", "restore_dlg_cache", "restore_dlg_sdext", "restore_dlg_sdext2", "restore_dlg_wimax"};
                for (int i = 0; i < storingIds.length; i++) {
                    if (restoreInts.containsKey(storingIds[i])) {
                        storingArray[(Integer) restoreInts.get(storingIds[i])] = storingKeys[i];
                    }
                }
                // Title
                currentDialog = new AlertDialog.Builder(activity)
                        .setTitle(getString(R.string.backupchooser_about_to_restore) + " " + item.getName())
                        .setMultiChoiceItems(restoreItems, restoreChecked, new BackupChoiceListener(this, restoreInts, firstPartitionsIndex, storingArray))
                        .setPositiveButton(getString(R.string.dlg_proceed),
                                new RestoreClickListener(this, item, firstPartitionsIndex, storingArray))
                        .setNegativeButton(getString(R.string.dlg_cancel),
                                new RestoreCancelClickListener(this))
                        .setCancelable(false)
                        .show();

            } else {
                showMessage(getString(R.string.backupchooser_advanced_backup_info));
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Handles the new-backup button: returns RESULT_OK with the incoming intent, marked with
        // backup set to true, and closes the screen.
        Intent i = getIntent();
        i.putExtra("backup", true);
        setResult(RESULT_OK, i);
        finish();
    }

    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        // All menu items share one id, so each branch compares the item title with the same
        // localized string onCreateContextMenu used; the language is applied first so both sides
        // are in the same locale.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
                .getMenuInfo();

        UpdaterUtils.applyActivityLanguage(this);

        if (item.getTitle().toString().equals(getString(R.string.backupchooser_restore))) {
            // info.position indexes backups directly, as the adapter was built from the same list.
            final BackupEntry selected = (BackupEntry) backups.get(info.position);
            selectedBackup = selected;

            // The in-app md5 check comes first when its preference (on by default) is set and
            // DeviceInfo.isVersionNewer("227.4.0") holds; otherwise the restore dialog opens at
            // once.
            if (prefs.getBoolean("app_restore_checkmd5_inapp", true) && (DeviceInfo.isVersionNewer("227.4.0"))) {
                // The flag is stored before the notice is shown, so it appears only once.
                // StartMd5CheckRunnable then goes on with the selected entry.
                if (prefs.getBoolean("md5_check_inapp_info", false) == false) {
                    //confirm information about md5 check
                    SharedPreferences.Editor ed = prefs.edit();
                    ed.putBoolean("md5_check_inapp_info", true);
                    ed.commit();
                    StartMd5CheckRunnable listener = new StartMd5CheckRunnable(this, selected);
                    currentDialog = DialogHelper.createMessageDialog(activity, getString(R.string.backupchooser_restore_md5_check), listener);
                    currentDialog.show();
                } else {
                    // If an md5 run is still pending, this advances it instead of scanning the
                    // selected path.
                    runMd5Check(selected.getPath());
                }
            } else {
                showRestoreDialog();
            }
        }

        if (item.getTitle().toString().equals(getString(R.string.backupchooser_rename))) {

            final BackupEntry selectedentry = (BackupEntry) backups.get(info.position);
            final String selectedstring = selectedentry.getPath();

            String searchsubstring = "/";
            final int pos = selectedstring.lastIndexOf(searchsubstring);

            String substring1 = null, substring2 = null;
            // Example: /sdcard/clockworkmod/backup/nightly gives substring1 "/nightly" and
            // substring2 "/sdcard/clockworkmod/backup"; with the last '/' at position 0 or 1 both
            // stay null, and the edit text below needs substring1.
            if (pos > 1) {
                substring1 = selectedstring.substring(pos);
                substring2 = selectedstring.substring(0, pos);  //both substrings are necessary here for later use
            }

            final EditText et = new EditText(this);
            et.setSelectAllOnFocus(true);
            et.setSingleLine(false);
            et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(43)});
            et.setLines(4);
            //string filtering to avoid special characters in filenames, characters will just be erased:
            et.setText(substring1.replaceAll("[ \n`´?=/&%\\$§\"!°\\[\\]:\\^]", ""));
            // The filter above also strips substring1's leading slash, so the box holds "nightly",
            // fully selected so typing replaces it.
            et.setSelection(0, et.getText().toString().length());

            AlertDialog.Builder build = new AlertDialog.Builder(activity);

            build.setView(et);
            // OK hands the edit text, the old path and the parent folder to
            // BackupNameClickListener; the dialog is not cancelable.
            build.setMessage(getString(R.string.backupchooser_rename_to)).setCancelable(false)
                    .setPositiveButton("OK", new BackupNameClickListener(this, et, selectedstring, substring2))
                    .setNegativeButton(getString(R.string.dlg_cancel),
                            new RenameCancelClickListener(this));

            currentDialog = build.create();
            currentDialog.show();
        }

        if (item.getTitle().toString().equals(getString(R.string.backupchooser_delete))) {

            final BackupEntry selectedentry = (BackupEntry) backups.get(info.position);
            final String selectedstring = selectedentry.getPath();

            String searchsubstring = "/";
            final int pos = selectedstring.lastIndexOf(searchsubstring);

            String substring1 = null, substring2 = null;
            if (pos > 1) {
                // Here substring1 skips the slash, so the confirm question names the bare folder,
                // such as nightly.
                substring1 = selectedstring.substring(pos + 1);
                substring2 = selectedstring.substring(0, pos);  // both substrings are necessary here for later use
            }

            DeleteBackupTask deleteRunnable = new DeleteBackupTask(this, selectedstring, substring2);
            DeleteCancelTask cancelRunnable = new DeleteCancelTask(this);

            currentDialog = DialogHelper.createConfirmDialog(activity,
                    getString(R.string.backupchooser_delete_confirm) + " " + substring1 + " ?",
                    deleteRunnable, cancelRunnable);
            currentDialog.show();
        }

        if (item.getTitle().toString().equals(getString(R.string.backupchooser_md5sum))) {
            final BackupEntry item2 = (BackupEntry) backups.get(info.position);
            // Starts the check directly, without the preference and version test the restore item
            // applies.
            runMd5Check(item2.getPath());
        }

        if (item.getTitle().toString().equals(getString(R.string.backupchooser_convert_ctx))) {
            final BackupEntry item2 = (BackupEntry) backups.get(info.position);
            View dialogLayout = getLayoutInflater().inflate(R.layout.convert_backup_dlg, null);
            RadioGroup radiogroup = ((RadioGroup) dialogLayout.findViewById(R.id.backupconvert_radioGroup1));
            TextView fs_info = ((TextView) dialogLayout.findViewById(R.id.convertbackupfsinfo));
            // Reads the Type text built in loadBackups. Example: "Type: tar | ext4, ext3" holds
            // both and gets the mixed text; a backup whose files matched no partition has an empty
            // description and gets the none text.
            if (item2.getDescription().contains("ext3") && item2.getDescription().contains("ext4")) {
                fs_info.setText(R.string.backupchooser_convert_backup_fsinfo_mix);
            } else if (item2.getDescription().contains("ext3")) {
                fs_info.setText(getString(R.string.backupchooser_convert_backup_fsinfo) + " ext3.");
            } else if (item2.getDescription().contains("ext4")) {
                fs_info.setText(getString(R.string.backupchooser_convert_backup_fsinfo) + " ext4.");
            } else {
                fs_info.setText(R.string.backupchooser_convert_backup_fsinfo_none);
            }
            fs_info.setText(fs_info.getText().toString() + "\n\n" + getString(R.string.backupchooser_convert_backup_fsinfo_post));

            ((RadioButton) radiogroup.getChildAt(0)).setChecked(true);
            AlertDialog.Builder build = new AlertDialog.Builder(activity);

            build.setView(dialogLayout).setCancelable(false)
                    .setPositiveButton(activity.getString(R.string.control_power_submit),
                            new ConvertClickListener(this, item2, radiogroup))
                    .setNegativeButton(activity.getString(R.string.dlg_cancel),
                            new ConvertCancelClickListener(this));

            currentDialog = build.create();
            currentDialog.show();
        }

        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        UpdaterUtils.applyActivityLanguage(this);
        setContentView(R.layout.backupstop);
        // The dir extra chooses backupDir, with the external storage root as fallback, so
        // backupDir is never null here and loadBackups always runs below.
        String dirName = getIntent().getStringExtra("dir");
        if (dirName != null) {
            backupDir = new File(dirName);
        } else {
            backupDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
        }

        activity = this;
        // The application object must be a DataPool; it supplies the shared preferences and the
        // script builder.
        dataPool = (DataPool) this.getApplication();
        prefs = dataPool.getPreferences();
        row1Color = prefs.getInt("color_row1", getResources().getColor(R.color.row1));
        row2Color = prefs.getInt("color_row2", getResources().getColor(R.color.row2));
        Button button = (Button) findViewById(R.id.backupsNewBtn);
        button.setOnClickListener(this);
        button.setFocusableInTouchMode(true);
        button.setFocusable(true);
        button.requestFocus();

        // Assigned before loadBackups, which writes into it during the scan.
        titleText = ((TextView) findViewById(R.id.backupsTitle));
        if (backupDir != null) {
            // create backup chooser using dir as root
            loadBackups();
        }
        // The intent's title replaces the scan text, and the next block replaces it again when it
        // mentions backups.
        String tmp = getIntent().getStringExtra("title");
        if (tmp != null)
            titleText.setText(tmp);
        if (progressDialog != null) {
            // Static dialogs left from before a recreation get this activity as owner and are
            // shown again.
            progressDialog.setOwnerActivity(activity);
            progressDialog.show();
        }
        if (getIntent().getStringExtra("title") != null) {
            // change listview's title beginning from here
            if (getIntent().getStringExtra("title").contains(getString(R.string.backupchooser_available_backups)) || getIntent().getStringExtra("title").contains("backup")) {
                if (prefs.getBoolean("ext_backups_use_tar", false)) {
                    titleText.setText(getString(R.string.backupchooser_available_backups) + " | Backup mode: tar");
                } else {
                    titleText.setText(getString(R.string.backupchooser_available_backups) + " | Backup mode: yaffs");
                }
            }
        }
        if (md5Thread != null) {
            // A thread cancelled in onSaveInstanceState or onDestroy is attached to a new handler
            // and this activity.
            if (md5Thread.isCancelled()) {
                md5Thread.attach(new BackupChooserHandler(this), activity);
            }
        }
        if (currentDialog != null) {
            currentDialog.setOwnerActivity(activity);
            currentDialog.show();
        }

        // Assigned last; showRestoreDialog relies on it.
        backupHelper = dataPool.getScriptBuilder();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

        UpdaterUtils.applyActivityLanguage(this);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // Header rows have an empty name and get no menu; other rows get the five actions, all
        // with the list view's id, which onContextItemSelected tells apart by title.
        if (((BackupEntry) backups.get(info.position)).getName().length() != 0) {
            menu.setHeaderTitle(((BackupEntry) backups.get(info.position)).getName());
            menu.add(0, v.getId(), 0, getString(R.string.backupchooser_restore));
            menu.add(0, v.getId(), 0, getString(R.string.backupchooser_rename));
            menu.add(0, v.getId(), 0, getString(R.string.backupchooser_delete));
            menu.add(0, v.getId(), 0, getString(R.string.backupchooser_md5sum));
            menu.add(0, v.getId(), 0, getString(R.string.backupchooser_convert_ctx));
        }
    }

    @Override
    public void onDestroy() {
        // The md5 thread is cancelled rather than joined, and both dialogs are dismissed and their
        // static references cleared.
        if (md5Thread != null) {
            if (md5Thread.isAlive()) {
                md5Thread.cancel();
            }
        }
        onNeutral();
        dismissProgress();
        super.onDestroy();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {

        UpdaterUtils.applyActivityLanguage(this);
        if (backups != null) {
            // Every backup and header row has a non-null description (only the no-backups row has
            // none), so a click opens the menu, and that menu is empty for header rows.
            if (((BackupEntry) backups.get(position)).getDescription() != null) {
                openContextMenu(v);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        UpdaterUtils.applyActivityLanguage(this);
        // A fresh layout replaces the views, so the adapter, context menu, button listener and
        // title are set on the new views below.
        setContentView(R.layout.backupstop);
        if (md5Thread != null) {
            if (md5Thread.isCancelled()) {
                md5Thread.attach(new BackupChooserHandler(this), this);
            }
        }
        if (currentDialog != null) {
            currentDialog.setOwnerActivity(this);
            currentDialog.show();
        }

        if (progressDialog != null) {
            progressDialog.setOwnerActivity(this);
            progressDialog.show();
        }
        // onCreate's scan has already set backups, so this skips the scan and only registers the
        // context menu again when real rows exist.
        if (backupDir != null && backups == null) {
            // create backup chooser using dir as root
            loadBackups();
        } else {
            // need to reregister if menu was created
            if (noBackups == false) {
                registerForContextMenu(getListView());
            }
        }

        // Set up the adapter
        if (adapter == null) {
            // Normally already built by loadBackups; it is set on the new list view either way.
            adapter = new BackupListAdapter(this, backups);
        }

        setListAdapter(adapter);
        Button button = (Button) findViewById(R.id.backupsNewBtn);
        button.setOnClickListener(this);
        button.setFocusableInTouchMode(true);
        button.setFocusable(true);
        button.requestFocus();

        // titleText is switched to the new layout's view only after the scan branch above.
        titleText = ((TextView) findViewById(R.id.backupsTitle));

        if (getIntent().getStringExtra("title") != null) {
            if (getIntent().getStringExtra("title").contains(getString(R.string.backupchooser_available_backups)) || getIntent().getStringExtra("title").contains("backup")) {
                if (prefs.getBoolean("ext_backups_use_tar", false)) {
                    titleText.setText(getString(R.string.backupchooser_available_backups) + " | Backup mode: tar");
                } else {
                    titleText.setText(getString(R.string.backupchooser_available_backups) + " | Backup mode: yaffs");
                }
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Cancels a running md5 thread and only hides the dialogs, keeping the static references
        // that onCreate and onResume show again.
        if (md5Thread != null) {
            if (md5Thread.isAlive()) {
                md5Thread.cancel();
            }
        }
        hideDialog();
        hideProgress();
        super.onSaveInstanceState(outState);
    }

}
