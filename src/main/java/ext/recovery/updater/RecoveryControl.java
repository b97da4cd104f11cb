/*
 * Runs the main menu of a recovery updater: it builds a list of entries, checks SD card, welcome
 * and trial state and the root environment before each tap, and sends the tapped title to
 * handleMenuItem. Background work runs on static threads (connect, download, periodic check) that
 * outlive one activity instance; onCreate and onResume give still-running ones a fresh message
 * handler, and one static dialog field holds the visible dialog so a new instance can re-show it.
 * Shared preferences from the application's DataPool hold the welcome and trial flags, the trial
 * start time under "address" and the news cursor. Incoming intents (viewing a zip, notification
 * extras, the "EXT_RecoveryInterface" action) become a recovery script built with
 * RecoveryScriptBuilder and end in rebootToRecovery. Two back presses within ten seconds, or a
 * "finish" flag, end the whole process.
 */
package ext.recovery.updater;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import lib.config.props.io.PropertyStore;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * The overridden onTrialExpired, onAccept, onNeutral and display methods are how trial, welcome
 * and dialog code calls back into this activity, so their signatures are fixed by these
 * interfaces.
 */
public class RecoveryControl extends ListActivity implements
        TrialCallback,
        AcceptCallback,
        NeutralCallback,
        RebootListener {

    /**
     * Rebuilt by every buildMenu call; onListItemClick maps a list position back to the entry
     * whose title it then compares against string resources.
     */
    private ControlAdapter menuAdapter;


    /**
     * Static so a running check survives activity recreation; joinConnectThread clears it, and
     * onCreate and onResume reattach it if it is still alive.
     */
    static UpdateCheckTask connectThread = null;
    private static Integer index = 0;
    /**
     * Set by rebootToRecovery and cleared by closeAfterInstall.
     */
    static boolean rebootPending = false;
    public static boolean updaterUpdateAvailable = false;
    /**
     * Read and cleared by showNews, which shows the update prompt only when no news item was
     * shown.
     */
    protected static boolean updatePending = false;
    /**
     * Every dialog this class opens is stored here, replacing the previous one. onCreate and
     * onResume re-own and re-show it, onNeutral and dismissDialog null it, and onCreate skips its
     * startup questions while it is non-null.
     */
    public static AlertDialog dialog = null;
    static Runnable pendingAction = null;
    public static DataPool dataPool;
    static SharedPreferences prefs = null;
    /**
     * Once true, checkDeviceAndOpen opens the browser directly instead of asking whether the
     * detected device is correct.
     */
    static boolean deviceDetectedShown = false;
    static PeriodicCheckThread updateThread = null;
    static boolean updateRequested = false;
    /**
     * Handed to each RecoveryDownloadThread; downloadTools gives up and resets it to zero when it
     * reaches 4.
     */
    static int retryCount = 0;
    static boolean downloadStarted = false;
    public static boolean controllerUpdateAvailable = false;
    static TrialManager license = null;
    boolean rebootRequested = false;
    boolean recoveryLaunched;
    /**
     * Static so the second-failure error in checkEnvironment is shown at most once per process.
     */
    private static boolean busyboxWarned = false;
    /**
     * Counts taps on the bug report entry; when a tap on it arrives with a non-zero count,
     * onListItemClick opens BugReport at once and resets the count.
     */
    public static int bugReportTaps = 0;
    /**
     * Caches a successful ensureExtracted so later calls skip the tools check.
     */
    private static boolean extractDone = false;
    private static boolean backupFirst = false;
    private static String pendingPath = null;
    /**
     * True once the current launch intent has been consumed or must be ignored; saved as
     * "extras_cleared_out" so a recreated activity does not act on the same intent twice.
     */
    boolean handledIntent;
    /**
     * Set by exitApp and the double back press; onResume and onDestroy then end the process, and
     * onSaveInstanceState stores it as "finish".
     */
    private static boolean exiting = false;
    /**
     * Time in milliseconds of the first back press of a pair, or 0 when no press is waiting.
     */
    private static long lastBackPress = 0;
    DeviceInfo deviceInfo;
    /**
     * Same instance as this, used as the context and owner for dialogs and handed to background
     * threads.
     */
    ListActivity activity;
    ProgressDialog progressDialog;
    boolean autoStarted = false;
    static RecoveryDownloadThread downloadThread;

    /**
     * Success is remembered in the static extractDone, so after the first true result no further
     * check is made; a failure shows an error dialog and leaves the flag false so the next call
     * checks again.
     */
    final boolean ensureExtracted() {
        if (extractDone) {
            return true;
        }

        if (!SysInterface.hasRecoveryTools()) {
            showErrorDialog(getString(R.string.control_error_extracting));
            return false;
        }

        extractDone = true;
        return true;
    }

    /**
     * Joins the raw trial text, a blank line and every line of the "thanks" asset, each ending in
     * a newline. Any IOException discards the whole buffer and the method returns an empty string;
     * the finally block closes the asset reader on both paths.
     */
    private CharSequence readTrialText() {
        BufferedReader reader = null;
        try {
            StringBuilder buf = new StringBuilder();
            buf.append(UpdaterUtils.readRawResource(this, R.raw.trial));
            buf.append('\n');
            buf.append('\n');

            reader = new BufferedReader(
                    new InputStreamReader(getAssets().open("thanks")));
            String line;
            while ((line = reader.readLine()) != null) {
                buf.append(line).append('\n');
            }
            return buf;
        } catch (IOException e) {
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e2) {
                }
            }
        }
        return "";
    }

    /**
     * Ends the trial: marks "trial_no", turns advanced mode off, waits on the periodic check
     * thread before the commit, and disables the open-file component so the package stops handling
     * those intents.
     */
    private void resetTrial() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("trial_no", true);
        editor.putBoolean("app_use_advanced_mode", false);
        joinUpdateThread();
        editor.commit();
        // Disable the open-file handler component
        ComponentName componentName = new ComponentName("ext.recovery.updater",
                "ext.recovery.updater.openfile");
        getApplicationContext().getPackageManager().setComponentEnabledSetting(componentName,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
    }

    /**
     * Asks the user to flash a recovery; DeviceCheckTask runs on confirm and ControlDismissTask on
     * cancel.
     */
    private void showNoRecoveryDialog() {
        DeviceCheckTask checkTask = new DeviceCheckTask(this);
        ControlDismissTask dismissTask = new ControlDismissTask(this);
        dialog = DialogHelper.createConfirmDialog(activity,
                getString(R.string.recovery_control_no_recovery_flashed),
                checkTask, dismissTask);
        dialog.show();
    }

    /**
     * Drops any previous connect thread, then stops with an exit-only dialog if busybox is missing
     * and returns quietly when data is loaded and a device is selected. Otherwise it starts
     * UpdateCheckTask at once when "app_ask_internet" is false, or asks first.
     */
    final void connectToInternet() {
        joinConnectThread();
        if (!DeviceInfo.isBusyboxFound()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.busybox_not_exist))
                    .setCancelable(false)
                    .setNeutralButton("OK", new ExitListener(this));
            AlertDialog alert = builder.create();
            alert.show();
            return;
        }
        if (dataPool.getDeviceInfo().isDataReady() && DeviceInfo.isDataLoaded() && DeviceInfo.isDeviceSelected()) {
            return;
        }

        if (!prefs.getBoolean("app_ask_internet", true)) {
            connectThread = new UpdateCheckTask(this, new ControlMessageHandler(this),
                    activity);
            connectThread.start();
        } else {
            String[] names = new String[] {
                getString(R.string.dlg_connect_remember_setting)
            };
            // One checkbox, unchecked. AlertDialog writes taps into this same array, so
            // ChoiceCheckListener and InternetPromptListener both see the current checkbox value
            // through it.
            boolean[] states = new boolean[] {
                    false
            };

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.control_allowed_to_connect));
            builder.setCancelable(false);
            builder.setMultiChoiceItems(names, states,
                    new ChoiceCheckListener(this, states));
            builder.setPositiveButton(getString(R.string.yes),
                    new InternetPromptListener(this, states));
            builder.setNegativeButton(getString(R.string.no),
                    new DismissListener(this));
            builder.show();
        }
    }

    /**
     * A fourth retry ends the chain: with retryCount equal to 4 the progress dialog closes, an
     * error shows, the count resets to 0 and the method returns false.
     */
    final boolean downloadTools() {
        if (retryCount == 4) {
            retryCount = 0;
            dismissProgress();
            showErrorDialog(getString(R.string.download_failed));
            return false;
        }

        // Ensure that the toolbox and busybox have been fetched to the local fs
        if (!deviceInfo.checkToolboxExists()) {
            joinDownloadThread();
            // instantiate the download
            RecoveryDownloadThread download = downloadThread = new RecoveryDownloadThread(new DownloadMessageHandler(this),
                    activity, deviceInfo, "", retryCount);
            download.configure(
                    DeviceInfo.getCommScriptUrl() + "?request=toolbox", "toolbox",
                    DeviceInfo.getAppDir() + "/tools", "", true);
            download.start();
        } else if (!deviceInfo.isLocalBusyboxExists()) {
            joinDownloadThread();
            // instantiate the download
            RecoveryDownloadThread download = downloadThread = new RecoveryDownloadThread(new DownloadMessageHandler(this),
                    activity, deviceInfo, "", retryCount);
            download.configure(
                    DeviceInfo.getCommScriptUrl() + "?request=busybox", "busybox",
                    DeviceInfo.getAppDir() + "/tools", "", true);
            download.cancel2();
            download.start();
        }
        return true;
    }

    /**
     * Without the toolbox the reboot does not happen; tools are fetched, or the user is asked, and
     * the method returns, so the reboot must be requested again afterwards. With the toolbox
     * present, rebootRequested decides between a confirm dialog and an immediate reboot.
     */
    final void rebootToRecovery() {
        rebootPending = true;
        // Publishes the application's DataPool to UpdaterUtils before any download or reboot path
        // uses it.
        UpdaterUtils.setPool((DataPool) getApplication());
        if (!deviceInfo.checkToolboxExists()) {
            if (!prefs.getBoolean("app_ask_internet", true)) {
                downloadTools();
            } else {
                String[] names = new String[] {
                        getString(R.string.dlg_connect_remember_setting)
                };
                boolean[] states = new boolean[] {
                        false
                };
                MissingAuxDialogTask auxTask = new MissingAuxDialogTask(this, names,
                        states);
                showDialogWithAction(getString(R.string.aux_missing), auxTask);
            }
            return;
        } else {
            // rebootRequested is set by onActivityResult and by the intent script paths, which
            // skip the yes/no question because the user already confirmed elsewhere.
            if (!rebootRequested) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(getString(R.string.reboot_confirm))
                        .setCancelable(false)
                        .setPositiveButton("yes",
                                new RebootRecoveryListener(this))
                        .setNegativeButton("no",
                                new RebootCancelListener(this));
                dialog = builder.create();
                dialog.show();
            } else {
                UpdaterUtils.reboot(this, "reboot_recovery");
            }
        }
    }

    /**
     * Each RadioButton gets its list index as view id, so the checked id picked in the dialog is
     * also the index into codenames that DeviceSelectListener receives. The first button is
     * pre-checked.
     */
    final void showDeviceChooser() {
        View v = getLayoutInflater().inflate(R.layout.choosedevice,
                (ViewGroup) findViewById(R.id.choosedeviceLin));
        ArrayList<String> deviceNames = deviceInfo.getDeviceNames();
        ArrayList<String> codenames = deviceInfo.getDeviceCodenames();
        RadioGroup radioGroup = (RadioGroup) v.findViewById(R.id.radioGroup1);
        for (int i = 0; i < deviceNames.size(); i++) {
            RadioButton button = new RadioButton(this);
            button.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            button.setText(deviceNames.get(i));
            button.setPadding(70, 0, 0, 10);
            button.setId(i);
            radioGroup.addView(button, i);
        }
        radioGroup.check(0);

        // show the AlertDialog
        AlertDialog.Builder deviceSelect = new AlertDialog.Builder(activity);
        deviceSelect.setView(v);
        deviceSelect.setTitle(getString(R.string.control_if_device_not_listed))
                .setCancelable(false)
                .setPositiveButton("OK",
                        new DeviceSelectListener(this, v, codenames))
                .setNegativeButton(getString(R.string.dlg_cancel),
                        new DeviceChooserCancelListener(this));
        dialog = deviceSelect.create();
        dialog.show();
    }

    /**
     * A missing codename or no selected device leads to the chooser. Otherwise the detected device
     * is confirmed once through a yes/no dialog, and on later calls, after deviceDetectedShown is
     * set, BrowseActivity opens directly.
     */
    final void checkDeviceAndOpen() {
        String device = DeviceInfo.getDeviceCodename();
        if (device == null || !deviceInfo.isDeviceSelected()) {
            showDeviceChooser();
        } else if (device != null && device != "") {
            if (!deviceDetectedShown) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(getString(R.string.control_device_detected) + " " +
                        deviceInfo.getDeviceName(DeviceInfo.getDeviceCodename()) +
                        getString(R.string.control_device_detected_is_correct))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.yes),
                                new BrowseListener(this))
                        .setNegativeButton(getString(R.string.no),
                                new DeviceResetListener(this));
                dialog = builder.create();
                dialog.show();
                return;
            }
            startActivity(new Intent(this, BrowseActivity.class));
        }
    }

    /**
     * Cancels notification id 1, then walks news items from the stored "newsversion". Each
     * returned item's version is committed before the item is judged, so the next lookup starts
     * after it and an item is never judged twice. The loop ends at the first item handleNewsEntry
     * accepts or when no item is returned.
     */
    final boolean showNews() {
        boolean result = false;
        try {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(1);
        } catch (Exception e) {
        }

        HashMap<String, String> map = new HashMap<String, String>();

        Editor editor = prefs.edit();

        // find the first news entry that applies to this edition
        while (true) {
            map = deviceInfo.getNewsItem(prefs.getInt(
                    "newsversion", 0));

            if (map == null) {
                break;
            }
            // A missing or non-numeric "version" makes parseInt throw, ending showNews with an
            // exception.
            int version = Integer.parseInt(map.get("version"));
            editor.putInt("newsversion", version);
            editor.commit();

            result = handleNewsEntry(map);
            if (result == true) {
                break;
            }
        }

        String newsText;
        SpannableString s;
        // Only an accepted item is shown; if none was accepted, the pending update prompt is shown
        // instead and updatePending is cleared.
        if (result) {
            newsText = map.get("name") + "\n" + map.get("body");
            s = new SpannableString(newsText);
            // Linkify marks URLs, e-mail addresses, phone numbers and map addresses in the text as
            // spans.
            Linkify.addLinks(s, Linkify.ALL);
            AlertDialog.Builder dlg = new AlertDialog.Builder(activity);
            FlagUpdateTask yesListener = new FlagUpdateTask(this);
            ConditionalRunClickListener listener = new ConditionalRunClickListener(
                    activity, yesListener);

            // Don't close the news until the user confirms
            dlg.setMessage(s).setCancelable(false)
                    .setNeutralButton("OK", listener);
            dialog = dlg.create();
            dialog.show();

            dialog.show();
            if (newsText.contains("http://")) {
                // get the TextView
                TextView linkText = (TextView) dialog
                        .findViewById(android.R.id.message);
                // make the link clickable. Requires the text contain a valid
                // URL
                linkText.setMovementMethod(LinkMovementMethod.getInstance());
            }
            result = true;
        } else if (updatePending && (updaterUpdateAvailable || controllerUpdateAvailable)) {
            updatePending = false;
            showUpdateAvailable();
        }

        return result;
    }

    /**
     * The edition string picks the prompt: an updater edition offers the updater update without
     * checking controllerUpdateAvailable, while a control edition needs that flag. Other editions
     * get no dialog.
     */
    final void showUpdateAvailable() {
        ControlDismissTask cancelTask = new ControlDismissTask(this);
        if (getString(R.string.edition).contains("updater")) {
            UpdaterUpdateListener updaterListener = new UpdaterUpdateListener(this);
            dialog = DialogHelper.createConfirmDialog(activity, getString(R.string.update_updater_available), updaterListener, cancelTask);
            dialog.show();
        } else if (controllerUpdateAvailable && getString(R.string.edition).contains("control")) {
            ControllerUpdateListener controllerListener =
                    new ControllerUpdateListener(this);
            dialog = DialogHelper.createConfirmDialog(activity, getString(R.string.update_controller_available), controllerListener, cancelTask);
            dialog.show();
        }
    }

    /**
     * join(100) returns after at most 100 ms whether or not the thread finished, and the reference
     * is dropped either way; only an interrupt leads to another join.
     */
    static void joinConnectThread() {
        boolean retry = true;

        if (connectThread != null) {
            while (retry) {
                try {
                    connectThread.join(100);
                    retry = false;
                    connectThread = null;
                } catch (InterruptedException e) {
                }
            }
        }
    }

    /**
     * Same as joinConnectThread for the download thread: waits at most 100 ms per attempt, then
     * forgets the reference.
     */
    static void joinDownloadThread() {
        boolean retry = true;

        if (downloadThread != null) {
            while (retry) {
                try {
                    downloadThread.join(100);
                    retry = false;
                    downloadThread = null;
                } catch (InterruptedException e) {
                }
            }
        }
    }

    /**
     * Needs the SD card and the recovery prop file; either missing shows an error, otherwise
     * CustomizeLooks opens.
     */
    final void openThemes() {
        if (!DeviceInfo.isExternalStorageMounted()) {
            showErrorDialog(getString(R.string.control_sd_not_mounted));
            return;
        }
        if (!deviceInfo.isPropFileExists()) {
            showErrorDialog(getString(R.string.error_no_4ext_prop));
            return;
        } else if (deviceInfo.isPropFileExists()) {
             Intent mI = new Intent(RecoveryControl.this,
                     CustomizeLooks.class);
             startActivity(mI);
        }
    }

    /**
     * Unloading the cached device data first makes the new UpdateCheckTask fetch fresh data
     * instead of finding it already loaded.
     */
    final void refreshDatabase() {
        joinConnectThread();
        deviceInfo.unloadData();
        connectThread = new UpdateCheckTask(this, new ControlMessageHandler(this),
                activity);
        connectThread.start();
    }

    /**
     * Three outcomes: no device database gives a message dialog with DeviceDbMissingListener, no
     * selected device gives a sync question, and only when both are present does it return true.
     */
    private boolean checkDeviceSupported() {
        boolean result = false;
        DeviceDbMissingListener dbMissingListener = new DeviceDbMissingListener(this);

        if (!deviceInfo.loadDeviceData()) {
            dialog = DialogHelper.createMessageDialog(this, getString(R.string.recovery_control_no_device_db), dbMissingListener);
            dialog.show();
        } else if (!deviceInfo.isDeviceSelected()) {
            ControlDismissTask dismissTask = new ControlDismissTask(this);
            DeviceSyncListener syncListener = new DeviceSyncListener(this);
            dialog = DialogHelper.createConfirmDialog(this,
                    getString(R.string.recovery_control_device_unknown_sync), syncListener, dismissTask);
            dialog.show();
        } else {
            result = true;
        }
        return result;
    }

    /**
     * Static so onDestroy can call it; hide runs before dismiss, and the shared field is nulled so
     * nothing re-shows the dialog.
     */
    private static void dismissDialog() {
        if (dialog == null) {
            return;
        }
        dialog.hide();
        dialog.dismiss();
        dialog = null;
    }

    /**
     * Like the other join helpers but waits up to 1000 ms per attempt before dropping the
     * reference.
     */
    static void joinUpdateThread() {
        boolean retry = true;

        if (updateThread != null) {
            while (retry) {
                try {
                    updateThread.join(1000);
                    retry = false;
                    updateThread = null;
                } catch (InterruptedException e) {
                }
            }
        }
    }

    /**
     * The Runnable runs from the dialog's only button, as DialogHelper.createMessageDialog wires
     * it.
     */
    private void showDialogWithAction(String message, Runnable action) {
        dialog = DialogHelper.createMessageDialog(activity, message, action);
        dialog.show();
    }

    /**
     * The news map is keyed by edition name. No key for this edition means not shown. A value
     * containing "no" means not shown; any other non-numeric value means shown. A numeric value is
     * shown only when above the installed version code: with value "230" and installed "225" it
     * returns true, with "220" it falls to the final false. A parse failure returns true.
     */
    private boolean handleNewsEntry(HashMap<String, String> map) {

        // a news entry may be tied to an edition, compared against the
        // installed version
        if (map.containsKey(getString(R.string.edition))) {
            if ((map.get(getString(R.string.edition))).matches("[0-9]+") &&
                    !(map.get(getString(R.string.edition))).contains("no")) {
                int newEdition;

                // Don't show news for an older edition than installed
                try {
                    newEdition = Integer.parseInt(map
                            .get(getString(R.string.edition)));

                    // If the news edition is larger than installed
                    // we show the news
                    int installed = Integer.parseInt(UpdaterUtils
                            .getVersionCode(dataPool));
                    if (newEdition > installed) {

                        // if extend is set and the edition is
                        // updater or test, extend the trial
                        if (map.containsKey("extend")
                                && (getString(R.string.edition)
                                .contains("updater") || getString(
                                R.string.edition).contains(
                                "test"))) {
                            if (!license.isLicensed()) {
                                TrialManager.startTrial();
                                updateThread = new PeriodicCheckThread(
                                        this, new TimerMessageHandler(this, (byte) 0), activity);

                                updateThread.start();
                            }
                        }

                        return true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return true;
                }
            } else {
                if ((map.get(getString(R.string.edition))).contains("no")) {
                    return false;
                }

                // In any other case just show the news
                return true;
            }
        }
        return false;
    }

    /**
     * Titles are matched case-insensitively against string resources, so they must equal those
     * used in buildMenu. When the installed recovery is not newer than "220.0.0", every entry
     * except update recovery leads to the no-recovery dialog, including settings, power menu and
     * bug report.
     */
    private void handleMenuItem(String text) {
        if (text.compareToIgnoreCase(getString(R.string.update_recovery)) != 0
                && !deviceInfo.isVersionNewer("220.0.0")) {
            showNoRecoveryDialog();
        } else if (text.compareToIgnoreCase(getString(R.string.update_recovery)) == 0) {
            if (!DeviceInfo.isExternalStorageMounted()) {
                showErrorDialog(getString(R.string.control_sd_not_mounted));
            } else if (DeviceInfo.getDeviceCodename() == null ||
                    !deviceInfo.isDeviceSelected()) {
                showDeviceChooser();
            } else if (dataPool.getDeviceInfo().isDataReady() && DeviceInfo.isDataLoaded()) {
                joinConnectThread();
                updateRequested = false;
                checkDeviceAndOpen();
            } else {
                joinConnectThread();
                updateRequested = true;
                connectToInternet();
            }
        } else if (text.compareToIgnoreCase(getString(R.string.reboot_recovery)) == 0) {
            if (!DeviceInfo.isExternalStorageMounted()) {
                showErrorDialog(getString(R.string.control_sd_not_mounted));
            } else {
                rebootToRecovery();
            }
        } else if (text.compareToIgnoreCase(getString(R.string.reboot_bootloader)) == 0) {
            if (!DeviceInfo.isExternalStorageMounted()) {
                showErrorDialog(getString(R.string.control_sd_not_mounted));
            } else {

                if (!deviceInfo.checkToolboxExists()) {
                    if (!prefs.getBoolean("app_ask_internet",
                            true)) {
                        downloadTools();
                    } else {
                        String[] names = new String[] {
                                getString(R.string.dlg_connect_remember_setting)
                        };
                        boolean[] states = new boolean[] {
                                false
                        };
                        MissingAuxCreateTask auxTask = new MissingAuxCreateTask(this,
                                names, states);
                        showDialogWithAction(
                                getString(R.string.aux_missing), auxTask);
                    }
                } else {
                    if (!rebootRequested) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(
                                this);
                        builder.setMessage(getString(R.string.reboot_boot_confirm))
                                .setCancelable(false)
                                .setPositiveButton("yes",
                                        new RebootBootloaderListener(this))
                                .setNegativeButton("no",
                                        new BootloaderCancelListener(this));
                        builder.create().show();
                    } else {
                        UpdaterUtils.reboot(this, "reboot_bootloader");
                    }
                }
            }
        } else if (text.compareToIgnoreCase(getString(R.string.themes_and_more)) == 0) {
            // Themes also need system info loaded and a selected device, otherwise the device is
            // reported unsupported.
            if (!DeviceInfo.isExternalStorageMounted()) {
                showErrorDialog(getString(R.string.control_sd_not_mounted));
            } else if (!dataPool.getDeviceInfo().isSystemInfoLoaded() ||
                    !deviceInfo.isDeviceSelected()) {
                showErrorDialog(getString(R.string.device_unsupp));
            } else {
                openThemes();
            }
        } else if (text.compareToIgnoreCase(getString(R.string.recovery)) == 0) {
            if (!DeviceInfo.isExternalStorageMounted()) {
                showErrorDialog(getString(R.string.control_sd_not_mounted));
            } else if (!deviceInfo.isSystemInfoLoaded()) {
                showErrorDialog(getString(R.string.device_unsupp));
            } else {
                openRecovery(null);
            }
        } else if (text.compareToIgnoreCase(getString(R.string.recovery_control_settings)) == 0) {
            startActivity(new Intent(this, Settings.class));
        } else if (text.compareToIgnoreCase(getString(R.string.refresh_db)) == 0) {
            if (!DeviceInfo.isExternalStorageMounted()) {
                showErrorDialog(getString(R.string.control_sd_not_mounted));
            } else {
                refreshDatabase();
            }
        }else if (text.compareToIgnoreCase(getString(R.string.control_power_menu)) ==0) {
            PowerMenu powerMenu = new PowerMenu(activity);
            powerMenu.showPowerMenu();
        } else if (text.compareToIgnoreCase(getString(R.string.bug_report)) == 0) {
            startActivity(new Intent(this, BugReport.class));
        }
    }

    /**
     * The version gate is "220.0.0". With a path, the extras install_zip, path and a millisecond
     * timestamp are added and SINGLE_TOP is set. The request code is the R.integer.recovery
     * resource id, which onActivityResult compares against.
     */
    final void openRecovery(String path) {
        if (!deviceInfo.isVersionNewer("220.0.0")) {
            showNoRecoveryDialog();
        } else {
            recoveryLaunched = false;
            Intent mI = new Intent(RecoveryControl.this, Recovery.class);
            if (path != null) {
                mI.putExtra("install_zip", true);
                mI.putExtra("path", path);
                mI.putExtra("time", (new Date()).getTime());
                mI.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            }
            startActivityForResult(mI, R.integer.recovery);
        }
    }

    /**
     * Builds the same radio-button chooser as showDeviceChooser and returns true every time.
     */
    private boolean chooseDevice() {
        View v = getLayoutInflater().inflate(R.layout.choosedevice,
                (ViewGroup) findViewById(R.id.choosedeviceLin));
        ArrayList<String> deviceNames = deviceInfo.getDeviceNames();
        ArrayList<String> codenames = deviceInfo.getDeviceCodenames();
        RadioGroup radioGroup = (RadioGroup) v.findViewById(R.id.radioGroup1);
        for (int i = 0; i < deviceNames.size(); i++) {
            RadioButton button = new RadioButton(this);
            button.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            button.setText(deviceNames.get(i));
            button.setPadding(70, 0, 0, 10);
            button.setId(i);
            radioGroup.addView(button, i);
        }
        radioGroup.check(0);

        AlertDialog.Builder deviceSelect = new AlertDialog.Builder(activity);
        deviceSelect.setView(v);
        deviceSelect.setTitle(getString(R.string.control_if_device_not_listed))
                .setCancelable(false)
                .setPositiveButton("OK",
                        new DeviceSelectListener(this, v, codenames))
                .setNegativeButton(getString(R.string.dlg_cancel),
                        new DeviceChooserCancelListener(this));
        dialog = deviceSelect.create();
        dialog.show();
        return true;
    }

    /**
     * Warns about external storage; the dismiss task clears the shared dialog.
     */
    private void showExternalWarning() {
        ControlDismissTask listener = new ControlDismissTask(this);
        dialog = DialogHelper.createMessageDialog(activity,
                getString(R.string.recovery_control_warning_external), listener);
        dialog.show();
    }

    /**
     * Waits on any running download, clears the cache directory with errors ignored, then
     * downloads the updater apk into the recovery directory and sets downloadStarted.
     */
    final void downloadUpdaterApk() {
        joinDownloadThread();
        if (!DeviceInfo.isExternalStorageMounted()) {
            showErrorDialog(getString(R.string.control_sd_not_mounted));
        } else {
            try {
                FileOps.deleteRecursive(dataPool.getCacheDir());
            } catch (Exception e) {
            }
            RecoveryDownloadThread download = downloadThread = new RecoveryDownloadThread(new DownloadMessageHandler(this),
                    activity, deviceInfo, "", retryCount);
            download.configure("http://www.updater.example/get.php?apk", "4EXTUpdater.apk",
                    DeviceInfo.getRecoveryDir(), "http://www.updater.example/get.php?apk", true);
            download.start();
            downloadStarted = true;
        }
    }

    /**
     * Applies the app language, then needs either a local busybox or a successful ensureExtracted,
     * else it returns false. The root interface is initialized once per process, with one retry
     * after a second extraction check. Once busyboxWarned is set, a failed retry no longer shows
     * an error or returns false, and execution continues to device detection.
     */
    final boolean checkEnvironment() {
        UpdaterUtils.applyActivityLanguage(this);
        if (deviceInfo.isLocalBusyboxExists() || ensureExtracted()) {
            if (!SysInterface.isInitialized()) {
                if (!SysInterface.initialize(dataPool)) {
                    // retry once after extracting the tools again
                    ensureExtracted();
                    if (!SysInterface.initialize(dataPool) && !busyboxWarned) {
                        if (!DeviceInfo.isBusyboxFound()) {
                            busyboxWarned = true;
                            showErrorDialog(getString(R.string.busybox_not_exist));
                        } else {
                            showErrorDialog(getString(R.string.control_su_problem));
                            busyboxWarned = true;
                        }
                        return false;
                    }
                }
            }
            // Device detection runs whenever device data or system info is missing, so later menu
            // handlers can read the detected codename.
            if (!deviceInfo.isDataReady() || !DeviceInfo.isSystemInfoLoaded()) {
                deviceInfo.detectDevice();
            }
            return true;
        }
        return false;
    }

    /**
     * "address" holds a start time in milliseconds, and the default 1 means unset, which yields
     * false. Expiry is that time plus 300000 ms: a start of 1,000,000 gives a limit of 1,300,000,
     * so at 1,400,000 the result is true.
     */
    static boolean isTrialExpired() {
        boolean result = false;
        long endAddress = prefs.getLong("address", 1);

        if (endAddress != 1) {
            Date now = new Date();
            Date then = new Date(endAddress + 300000);
            if (then.before(now)) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Update recovery and refresh database come first, and power menu, bug report, settings and
     * about come last. Recovery and Themes are added only with the SD card mounted: for a pro
     * license always, for a licensed non-pro one only once isTrialExpired is true, and never
     * without a license. The About title is about plus a space plus app_name, which
     * onListItemClick matches exactly.
     */
    final void buildMenu() {
        UpdaterUtils.applyActivityLanguage(this);
        List<ControlItem> entries = new ArrayList<ControlItem>();
        entries.add(new ControlItem(
                getString(R.string.update_recovery), getString(R.string.update_recovery_sub)));
        entries.add(new ControlItem(
                getString(R.string.refresh_db), getString(R.string.refresh_db_sub)));
        if (DeviceInfo.isExternalStorageMounted()) {
            if (license.isLicensed()) {
                if (!license.isProVersion()) {
                    if (isTrialExpired()) {
                        entries.add(new ControlItem(
                                getString(R.string.recovery), getString(R.string.recovery_sub)));
                        entries.add(new ControlItem(
                                getString(R.string.themes_and_more),
                                getString(R.string.themes_and_more_subn)));
                    }
                } else {
                    entries.add(new ControlItem(
                            getString(R.string.recovery), getString(R.string.recovery_sub)));
                    entries.add(new ControlItem(
                            getString(R.string.themes_and_more), getString(R.string.themes_and_more_subn)));
                }
            }
        }
        entries.add(new ControlItem(
                getString(R.string.control_power_menu), getString(R.string.control_power_menu_sub)));
        entries.add(new ControlItem(
                getString(R.string.bug_report), getString(R.string.bug_report_sub)));
        entries.add(new ControlItem(
                getString(R.string.recovery_control_settings), getString(R.string.recovery_control_settings_sub)));
        entries.add(new ControlItem(
                getString(R.string.about) + " " + getString(R.string.app_name),
                getString(R.string.recovery_control_about_sub)));
        menuAdapter = new ControlAdapter(this, entries);
        ListView v = getListView();
        v.setTextFilterEnabled(true);
        v.setCacheColorHint(Color.TRANSPARENT);
        // The list view flags are set both before and after the adapter is attached.
        setListAdapter(menuAdapter);
        v = getListView();
        v.setTextFilterEnabled(true);
        v.setCacheColorHint(Color.TRANSPARENT);
    }

    /**
     * Called by the neutral button of shared dialogs; closes the shared dialog and clears the
     * field so it is not re-shown.
     */
    @Override
    public final void onNeutral() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    // The reboot confirm dialogs close themselves; the pending reboot and the dialog are let go
    static void closeAfterInstall() {
        rebootPending = false;
        dialog = null;
    }

    // The "device detected, correct?" question is asked once
    static void onBrowseOpened() {
        deviceDetectedShown = true;
    }

    // Files on the SD card: the warning is shown instead of About
    static void onFilesDirOnSdcard(RecoveryControl control) {
        // Shows the external storage warning on the given instance.
        control.showExternalWarning();
    }

    // The trial check thread has finished
    static void clearState() {
        updateThread = null;
    }

    /**
     * Rebuilds the entries and refreshes the window title, since both depend on license state.
     */
    final void refreshMenu() {
        buildMenu();
        UpdaterUtils.setWindowTitle(activity);
    }

    // The device was not found in the list: the user picks it
    final void openUnsupportedDialog() {
        // Closes any progress dialog before the chooser so the two do not overlap.
        dismissProgress();
        showDeviceChooser();
    }

    final void launchAutoUpdate() {
        // Only resets autoStarted.
        autoStarted = false;
    }

    final void buildActions() {
        // Only resets recoveryLaunched.
        recoveryLaunched = false;
    }

    @Override
    public final void display(String message) {
        DialogHelper.showToast(this, message);
    }

    /**
     * A null message shows nothing; the app language is applied first so the toast matches the
     * chosen locale.
     */
    public final void showToast(String msg, int duration) {
        UpdaterUtils.applyActivityLanguage(this);
        if (msg != null) {
            Toast.makeText(this, msg, duration).show();
        }
    }

    /**
     * Runs only while "welcome_20_shown" is false. Both flags are committed before the dialog
     * shows, so the welcome is not offered again even if the dialog is lost. A pro version gets
     * the welcome with the advanced-mode question and the changelog on no; otherwise the open-file
     * component is disabled and the trial dialog, whose ok button starts the trial, is shown.
     */
    @Override
    public final void onAccept() {
        Editor editor;
        if (!prefs.getBoolean("welcome_20_shown", false)) {
            if (TrialManager.isProVersion()) {
                editor = prefs.edit();
                editor.putBoolean("welcome_20_shown", true);
                editor.putBoolean("trial_shown", true);
                editor.commit();
                /* Disclaimer for proVersion */
                View v = getLayoutInflater().inflate(R.layout.welcome,
                        (ViewGroup) findViewById(R.id.linear1));
                ((TextView) v.findViewById(R.id.welcome_textView1)).setText(R.string.welcome_info1);
                ((TextView) v.findViewById(R.id.welcome_textView1b)).setText(R.string.welcome_info1b);
                ((TextView) v.findViewById(R.id.welcome_textView2)).setText(R.string.welcome_info2n);
                ((TextView) v.findViewById(R.id.welcome_textView3)).setText(getString(R.string.welcome_info3n) +
                        "\n" + getString(R.string.welcome_advanced_mode));

                ((TextView) v.findViewById(R.id.welcome_textView4)).setText(
                        UpdaterUtils.readAsset("thanks"));
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setView(v);
                builder.setTitle(getString(R.string.welcome_title)).setCancelable(false)
                        .setPositiveButton(getString(R.string.yes),
                                new AdvancedModeListener(this))
                        .setNegativeButton(getString(R.string.no),
                                new ChangelogListener(this));
                dialog = builder.create();
                dialog.show();
            } else {
                // Disable the open-file handler component
                ComponentName componentName = new ComponentName("ext.recovery.updater",
                        "ext.recovery.updater.openfile");
                getApplicationContext().getPackageManager().setComponentEnabledSetting(componentName,
                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);

                editor = prefs.edit();
                editor.putBoolean("trial_shown", true);
                editor.putBoolean("welcome_20_shown", true);
                editor.commit();
                UpdaterUtils.setWindowTitle(this);

                /* Disclaimer if trial status */
                View v = getLayoutInflater().inflate(R.layout.trialdlg, null);

                ((TextView) v.findViewById(R.id.trial_title)).setText(R.string.trial_title);
                ((TextView) v.findViewById(R.id.trial_text1)).setText(R.string.trial_sub);
                ((TextView) v.findViewById(R.id.trial_text2)).setText(readTrialText());

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setView(v);
                builder.setTitle(getString(R.string.welcome_title)).setCancelable(false)
                        .setPositiveButton("ok", new TrialStartListener(this));
                dialog = builder.create();
                dialog.show();
            }
        } // welcome_20_shown
    }

    public final void showShortToast(String msg) {
        UpdaterUtils.applyActivityLanguage(this);
        if (msg != null) {
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Launches the home screen with a "finish" extra and finishes; exiting being true makes
     * onDestroy and onResume end the whole process.
     */
    public final void exitApp() {
        System.gc();
        exiting = true;
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        intent.putExtra("finish", true);
        startActivity(intent);
        finish();
    }

    public final void showLongToast(String msg) {
        UpdaterUtils.applyActivityLanguage(this);
        if (msg != null) {
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Only for a non-pro, non-expired license with "trial_started" set and a start time stored.
     * The remaining time is start plus 300000 ms minus now, read with Date.getMinutes, which uses
     * the default time zone: with a whole-hour offset, 180000 ms left reads as 3 minutes. A
     * reading of 0 gives the less-than-a-minute text.
     */
    public final void showTrialCountdown() {
        if (!license.isProVersion() && !license.isExpired()) {
            if (!prefs.getBoolean("trial_started", false)) {
                return;
            }
            long beginning = prefs.getLong("address", 1);
            if (beginning != 1) {
                Date d = new Date();
                Date e = new Date(beginning + 300000);
                Date left = new Date(e.getTime() - d.getTime());
                int min = left.getMinutes();
                if (!isTrialExpired() && activity != null) {
                    if (min == 0) {
                        showShortToast("Trial starting in less than a minute.. ");
                    } else {
                        showShortToast(getString(R.string.trial_countdown) + " " + left.getMinutes() + " minutes");
                    }
                }
            }
        }
    }

    /**
     * Each error message goes through here and replaces the shared dialog, so an older dialog is
     * no longer tracked.
     */
    public final void showErrorDialog(String message) {
        ControlDismissTask dismissTask = new ControlDismissTask(this);
        dialog = DialogHelper.createMessageDialog(activity, message, dismissTask);
        dialog.show();
    }

    /**
     * Hides, dismisses and drops the progress dialog; safe to call when none is showing.
     */
    public final void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.hide();
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Only non-pro licenses are affected. The expired dialog shows only if the license does not
     * already report expiry, but the trial reset, menu rebuild and title update always run, so
     * trial-gated entries disappear.
     */
    @Override
    public final void onTrialExpired() {
        if (!license.isProVersion()) {
            if (!license.isExpired()) {
                View v;
                v = getLayoutInflater().inflate(R.layout.expired, null);
                AlertDialog.Builder ab = new AlertDialog.Builder(activity);
                ab.setView(v);
                ab.setTitle(getString(R.string.trial_expired)).setCancelable(false)
                        .setPositiveButton("ok", new DismissListener(this));
                dialog = ab.create();
                dialog.show();
            }
            resetTrial();
            this.buildMenu();
            UpdaterUtils.setWindowTitle(activity);
        } //!proVersion
    }

    /**
     * Resource ids serve as request and result codes, so child activities must return these same
     * ids. A return from About with start-check enabled runs the deferred update check that
     * onCreate skipped when it opened the changelog. The menu is rebuilt after every result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        UpdaterUtils.applyActivityLanguage(this);

        if (requestCode == R.integer.recovery) {
            if (resultCode == R.integer.reboot_recovery) {
                rebootRequested = true;
                rebootToRecovery();
            }

            if (resultCode == R.integer.power_reboot) {
                rebootRequested = true;
                UpdaterUtils.reboot(this, "reboot");
            }

            if (resultCode == R.integer.recovery_reboot_manually) {
                exitApp();
            }
        }

        if (requestCode == R.integer.refund_request) {
            this.finish();
        }

        if (requestCode == R.string.about) {
            boolean checkOnStart = prefs.getBoolean("app_start_check_updates", false);
            if (checkOnStart == true) {
                ensureExtracted();
                checkEnvironment();
                connectToInternet();
            }
        }
        buildMenu();
    }

    /**
     * Hooks Back key
     */
    @Override
    public void onBackPressed() {
        Calendar now = Calendar.getInstance();
        if (RecoveryControl.lastBackPress == 0) {
            RecoveryControl.lastBackPress = now.getTimeInMillis();
            DialogHelper.showToast(this, getString(R.string.recovery_control_finish));
        } else {
            Calendar then = Calendar.getInstance();
            then.setTimeInMillis(RecoveryControl.lastBackPress);
            then.add(Calendar.SECOND, 10);
            if (now.before(then)) {
                RecoveryControl.exiting = true;
                exitApp();
            } else {
                // timed out
                RecoveryControl.lastBackPress = 0;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        exiting = false;

        // A saved "finish" means the previous instance was exiting, so the process ends instead of
        // rebuilding; "extras_cleared_out" keeps an already consumed intent from running again.
        if (savedInstanceState != null) {
            if (savedInstanceState.getBoolean("extras_cleared_out", false)) {
                handledIntent = true;
            }
            if (savedInstanceState.getBoolean("finish", false) == true) {
                handledIntent = true;
                System.gc();
                System.exit(0);
            }
        } // savedInstanceState

        // The "finish" extra set by exitApp also ends the process when it reaches this activity.
        if (getIntent().getBooleanExtra("finish", false)) {
            System.gc();
            System.exit(0);
        }
        activity = this;
        rebootRequested = false;
        dataPool = (DataPool) getApplication();
        deviceInfo = dataPool.getDeviceInfo();
        boolean sd = DeviceInfo.isExternalStorageMounted();
        prefs = dataPool.getPreferences();
        new UpdaterUtils(dataPool);

        // One-time migrations: each marker key is written together with its change, so the block
        // runs once per install.
        if (!prefs.contains("v221")) {
            Editor editor = prefs.edit();
            editor.remove("app_language");
            editor.putBoolean("v221", true);
            editor.commit();
        }

        if (!prefs.contains("v229")) {
            Editor editor = prefs.edit();
            editor.putBoolean("app_recovery_reboot_manually", false);
            editor.putBoolean("v229", true);
            editor.commit();
        }

        UpdaterUtils.applyActivityLanguage(this);

        /* Clear preferences left by old versions */
        if (prefs.contains("app_perform_updates") ||
                prefs.contains("app_installation_ask_superwipe") ||
                prefs.contains("su_shown") ||
                prefs.contains("welcome_shown")) {

            SharedPreferences.Editor editor = prefs.edit();
            editor.clear();
            editor.commit();

            // The separate "eula" preference file is cleared along with the main one.
            SharedPreferences.Editor editor2 = getSharedPreferences("eula",
                    Activity.MODE_PRIVATE).edit();
            editor2.clear();
            editor2.commit();
        }

        ExitTask exitTask = new ExitTask(this);
        Date date = new Date();

        // The license object is static and created only once per process, and only with the SD
        // card mounted; the edition string decides the constructor flag, and other editions leave
        // it null.
        if (license == null && sd == true) {
            if (getString(R.string.edition).contains("updater") ||
                    getString(R.string.app_name).contains("Updater") ||
                    getString(R.string.edition).contains("test")) {
                // Stuff to do for updater/test edition
                license = new TrialManager(activity, false);
            } else if (getString(R.string.edition).contains("control")) {
                // Stuff to do for controller edition
                license = new TrialManager(activity, true);
            }
        }
        DataPool.setTrialManager(license);

        // Re-arm the update scheduler if it is enabled but not set
        if (prefs.getInt("app_schedule", 0) != 0) {
            if (!UpdaterUtils.isSchedulerSet(this)) {
                UpdaterUtils.scheduleUpdates(this);
            }
        }

        // An unset "address" gets the current time for a pro version; for any other version all
        // preferences are cleared instead.
        if (prefs.getLong("address", 1) == 1) {
            Editor editor = prefs.edit();
            if (license.isProVersion()) {
                editor.putLong("address", date.getTime());
                editor.commit();
            } else {
                editor.clear();
                editor.commit();
            }
        }

        if (sd == true) {
            // The license is checked only after the welcome has been accepted; then the open-file
            // component is enabled for a pro version or a licensed expired trial and disabled
            // otherwise.
            if (prefs.getBoolean("welcome_20_shown", false)) {
                license.checkLicense();
            }
            if ((license.isLicensed() && isTrialExpired()) || license.isProVersion()) {
                ComponentName componentName = new ComponentName(
                        "ext.recovery.updater", "ext.recovery.updater.openfile");
                getApplicationContext().getPackageManager().setComponentEnabledSetting(
                        componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                        PackageManager.DONT_KILL_APP);
            } else if (!license.isProVersion()) {

                ComponentName componentName = new ComponentName(
                        "ext.recovery.updater", "ext.recovery.updater.openfile");
                getApplicationContext().getPackageManager().setComponentEnabledSetting(
                        componentName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                        PackageManager.DONT_KILL_APP);
            }
        }

        UpdaterUtils.setWindowTitle(activity);
        buildMenu();
        activity = this;

        // onDestroy cancels live threads but keeps them in the static fields; one that is still
        // alive and reports cancelled gets a new handler bound to this instance so its messages
        // reach the current screen.
        if (RecoveryControl.connectThread != null
                && RecoveryControl.connectThread.isAlive()
                && RecoveryControl.connectThread.isCancelled()) {
            RecoveryControl.connectThread.attach(new ControlMessageHandler(this),
                    activity);
        }
        if (RecoveryControl.downloadThread != null
                && RecoveryControl.downloadThread.isAlive()
                && RecoveryControl.downloadThread.isCancelled()) {
            RecoveryControl.downloadThread.attach(
                    new DownloadMessageHandler(this), activity);
        }
        if (RecoveryControl.updateThread != null
                && RecoveryControl.updateThread.isAlive()
                && RecoveryControl.updateThread.isCancelled()) {
            RecoveryControl.updateThread.attach(new TimerMessageHandler(this, (byte) 0),
                    activity);
        }
        // A dialog left in the shared field from an earlier instance is moved to this activity and
        // shown again.
        if (RecoveryControl.dialog != null) {
            RecoveryControl.dialog.setOwnerActivity(activity);
            RecoveryControl.dialog.show();
        }

        if (sd == true) {
            EulaHelper.checkEula(this);
            activity = this;

            // The scheduler setup receiver is disabled once, guarded by a committed flag.
            if (!prefs.getBoolean("scheduler_init_deactivated", false)) {
                ComponentName componentName = new ComponentName(
                        "ext.recovery.updater", "ext.recovery.updater.SchedulerSetupReceiver");

                getApplicationContext().getPackageManager().setComponentEnabledSetting(
                        componentName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                        PackageManager.DONT_KILL_APP);

                Editor editor = prefs.edit();
                editor.putBoolean("scheduler_init_deactivated", true);
                editor.commit();
            }

            // handleIntent returns true only when it opened recovery for a viewed file or started
            // a refresh; in every other case the startup questions, changelog and start check
            // below run.
            if (!handledIntent && handleIntent()) {

            } else {
                if (dialog == null) {
                    // Condition 1
                    if (prefs.getBoolean("welcome_20_shown", false) &&
                            !prefs.getBoolean("app_start_check_updates_asked", false) &&
                            prefs.getInt("app_schedule", 0) == 0) {

                        // The flag is committed before the dialog shows so this question is asked
                        // only once.
                        Editor editor = prefs.edit();
                        editor.putBoolean("app_start_check_updates_asked", true);
                        editor.commit();

                        ScheduleSettingsTask yesTask = new ScheduleSettingsTask(this);
                        StartCheckDisableTask noTask = new StartCheckDisableTask(this);
                        dialog = DialogHelper.createConfirmDialog(activity, getString(R.string.control_check_on_start), yesTask, noTask);
                        dialog.show();

                        // Condition 2
                    } else if (prefs.getBoolean("app_start_check_updates_asked", false) &&
                            !prefs.getBoolean("app_use_advanced_mode", false) &&
                            !prefs.getBoolean("app_use_advanced_mode_asked", false)) {

                        Editor editor = prefs.edit();
                        editor.putBoolean("app_use_advanced_mode_asked", true);
                        editor.commit();

                        AdvancedYesListener yesListener = new AdvancedYesListener(this);
                        ControlDismissTask dismissTask = new ControlDismissTask(this);
                        dialog = DialogHelper.createConfirmDialog(activity, getString(R.string.welcome_advanced_mode),
                                yesListener, dismissTask);
                        dialog.show();
                    }
                } // dialog == null

                UpdaterUtils.applyActivityLanguage(this);
                // check whether the changelog needs to be shown
                if (prefs.contains(UpdaterUtils.getVersionCode(dataPool)) == false &&
                        prefs.getBoolean("welcome_20_shown", false) == true) {
                    Editor editor = prefs.edit();
                    editor.putBoolean(UpdaterUtils.getVersionCode(dataPool), true);
                    editor.commit();
                    // Get rid of older files
                    try {
                        FileOps.deleteRecursive(dataPool.getCacheDir());
                    } catch (Exception e) {
                    }

                    if (!license.isProVersion()) {
                        if (!license.isLicensed()) {
                            if (license.isLicensed()) {
                                return;
                            }
                            if (!license.isExpired()) {
                                return;
                            }
                        }
                    }
                    Intent mI = new Intent(RecoveryControl.this,
                            About.class);
                    mI.putExtra("changelog", true);
                    startActivityForResult(mI, R.string.about);
                    return;
                }
                // With start checks enabled, tools and environment are checked before the database
                // fetch so connectToInternet finds a working root interface.
                boolean checkOnStart = prefs.getBoolean("app_start_check_updates", false);
                if (checkOnStart == true) {
                    ensureExtracted();
                    checkEnvironment();
                    connectToInternet();
                }
            }
        } else {
            // Without the SD card nothing else runs; the message's button triggers the exit task.
            showDialogWithAction(getString(R.string.sd_card_not_mounted), exitTask);
            return;
        } // sd
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        UpdaterUtils.applyActivityLanguage(this);
        menu.add(0, 0, 0, getString(R.string.option_show_settings));
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        dismissDialog();
        if (connectThread != null && connectThread.isAlive()) {
            connectThread.cancel();
        }
        if (updateThread != null && updateThread.isAlive()) {
            updateThread.cancel();
        }
        if (downloadThread != null && downloadThread.isAlive()) {
            downloadThread.cancel();
        }
        if (progressDialog != null) {
            progressDialog.hide();
            progressDialog.dismiss();
        }
        if (dialog != null) {
            dismissDialog();
        }
        super.onDestroy();
        if (exiting) {
            SysInterface.exitProcess();
            System.gc();
            System.exit(0);
        }

    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        String text;
        ControlItem menuEntry = menuAdapter.getEntry(position);
        text = menuEntry.getTitle();

        if (!DeviceInfo.isExternalStorageMounted()) {
            showErrorDialog(getString(R.string.sd_card_not_mounted));
        } else if (prefs.getBoolean("welcome_20_shown", false) ||
                prefs.getBoolean("trial_shown", false)) {

            if (text.compareToIgnoreCase(getString(R.string.about) + " "
                    + getString(R.string.app_name)) == 0) {
                startActivity(new Intent(this, About.class));
            } else if (text.compareToIgnoreCase(getString(R.string.bug_report)) == 0 &&
                    RecoveryControl.bugReportTaps != 0) {
                RecoveryControl.bugReportTaps = 0;
                startActivity(new Intent(this, BugReport.class));
            } else {
                if (text.compareToIgnoreCase(getString(R.string.bug_report)) == 0) {
                    RecoveryControl.bugReportTaps++;
                } else {
                    RecoveryControl.bugReportTaps = 0;
                }

                ensureExtracted();
                boolean runnable = checkEnvironment();
                ControlDismissTask dismissTask = new ControlDismissTask(this);
                if (!runnable) {
                    if (text.compareToIgnoreCase(getString(R.string.about) + " "
                            + getString(R.string.app_name)) == 0) {
                        startActivity(new Intent(this, About.class));
                        return;
                    }
                    if (!DeviceInfo.isBusyboxFound()) {
                        dialog = DialogHelper.createMessageDialog(this, getString(R.string.busybox_not_exist), dismissTask);
                        dialog.show();
                    } else {
                        dialog = DialogHelper.createMessageDialog(this, getString(R.string.control_su_problem), dismissTask);
                        dialog.show();
                    }
                } else if (!checkDeviceSupported()) {

                } else if (deviceInfo.isDeviceSelected()) {
                    handleMenuItem(text);
                }
            }
        } // trial_shown
    }

    @Override
    public void onNewIntent(Intent intent) {

        // Ignore intents replayed when launched from the recent apps list
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == 0) {
            super.onNewIntent(intent);
            this.setIntent(intent);
            handleIntent();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        UpdaterUtils.applyActivityLanguage(this);
        switch (item.getItemId()) {
            case 0:
                boolean result = false;
                ensureExtracted();
                boolean runnable = checkEnvironment();
                ControlDismissTask dismissTask = new ControlDismissTask(this);
                if (!runnable) {
                    if (!DeviceInfo.isBusyboxFound()) {
                        dialog = DialogHelper.createMessageDialog(this, getString(R.string.busybox_not_exist), dismissTask);
                        dialog.show();
                    } else {
                        dialog = DialogHelper.createMessageDialog(this, getString(R.string.control_su_problem), dismissTask);
                        dialog.show();
                    }
                } else if (!checkDeviceSupported()) {
                } else if (deviceInfo.isDeviceSelected()) {
                    result = true;
                }

                if (result) {
                    startActivity(new Intent(this, Settings.class));
                }
                return result;
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();

        handledIntent = false;

        if (exiting) {
            SysInterface.exitProcess();
            System.gc();
            System.exit(0);
        }

        UpdaterUtils.applyActivityLanguage(this);
        activity = this;
        buildMenu();
        exiting = false;

        if (dialog != null) {
            dialog.setOwnerActivity(activity);
            dialog.show();
            dialog.show();
        }

        if (RecoveryControl.connectThread != null
                && RecoveryControl.connectThread.isAlive()
                && RecoveryControl.connectThread.isCancelled()) {
            RecoveryControl.connectThread.attach(new ControlMessageHandler(this),
                    activity);
        }
        if (RecoveryControl.downloadThread != null
                && RecoveryControl.downloadThread.isAlive()
                && RecoveryControl.downloadThread.isCancelled()) {
            RecoveryControl.downloadThread.attach(
                    new DownloadMessageHandler(this), activity);
        }
        if (RecoveryControl.updateThread != null
                && RecoveryControl.updateThread.isAlive()
                && RecoveryControl.updateThread.isCancelled()) {
            RecoveryControl.updateThread.attach(new TimerMessageHandler(this, (byte) 0),
                    activity);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("normal", true);
        outState.putBoolean("extras_cleared_out", handledIntent);
        outState.putBoolean("finish", RecoveryControl.exiting);
        super.onSaveInstanceState(outState);
        outState.putBoolean("extras_cleared_out", handledIntent);
        outState.putBoolean("finish", RecoveryControl.exiting);
        outState.putBoolean("normal", true);
    }

    // Handles intents from file managers, notifications and other apps
    private boolean handleIntent() {
        // Only two kinds of launch can return true: a viewed file opened in recovery, or a
        // notification extra that started a database refresh. The interface action returns false
        // even after its script is written.
        boolean result = false;
        int flags = getIntent().getFlags();
        // Intents replayed from recent apps count as already handled and are ignored.
        if ((flags & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0) {
            /* Launched from the recent apps list, ignore */
            handledIntent = true;
        } else {
            handledIntent = false;
        }
        boolean welcome = prefs.getBoolean("welcome_20_shown", false);
        boolean trialshown = prefs.getBoolean("trial_shown", false);
        if (!handledIntent) {
            // Intents are acted on only after both the trial dialog and the welcome have been
            // shown.
            if (trialshown && welcome) {
                Intent launch = getIntent();
                String action = launch.getAction();
                String path = "";
                boolean runnable;

                Bundle extras = launch.getExtras();

                // The file path is the encoded path of the data URI, decoded before it is passed
                // on, so "/sdcard/my%20rom.zip" opens as "/sdcard/my rom.zip". This route needs a
                // recovery newer than "227.5.0" and a supported device.
                if (action != null && action.equalsIgnoreCase(Intent.ACTION_VIEW)) {
                    path = getIntent().getData().getEncodedPath();
                    if (path != null) {
                        handledIntent = true;
                        getIntent().removeCategory(action);
                        getIntent().removeExtra(getIntent().getData()
                                .getEncodedPath());
                        ensureExtracted();
                        runnable = checkEnvironment();
                        if (runnable) {
                            if (!deviceInfo.isVersionNewer("227.5.0")) {
                                showNoRecoveryDialog();
                            } else if (checkDeviceSupported()) {
                                if (pendingPath != null) {
                                    pendingPath = null;
                                }
                                pendingPath = path;
                                openRecovery(Uri.decode(path));
                                result = true;
                            }
                        }
                        return result;
                    }
                } else {
                    // Notification extras are looked at only when no connect thread is running.
                    // "update_available" sets updateRequested before the refresh; "news_available"
                    // only refreshes.
                    if (connectThread == null && extras != null) {

                        if (extras.getBoolean("update_available", false) == true) {
                            handledIntent = true;
                            ensureExtracted();
                            runnable = checkEnvironment();
                            if (runnable) {
                                joinConnectThread();
                                updateRequested = true;
                                refreshDatabase();
                                result = true;
                            }
                            return result;
                        }

                        if (extras.getBoolean("news_available", false) == true) {
                            handledIntent = true;
                            ensureExtracted();
                            runnable = checkEnvironment();
                            if (runnable) {
                                joinConnectThread();
                                refreshDatabase();
                                result = true;
                            }
                            return result;
                        }
                    }

                    // Two ways to describe recovery work: a prop file named by "read_from_prop",
                    // or the "actions", "files_to_flash" and "backup_name" extras. Both build a
                    // script and, on success, set rebootRequested so rebootToRecovery reboots
                    // without asking when the toolbox is present.
                    if (action != null && action.equalsIgnoreCase("EXT_RecoveryInterface")) {
                        handledIntent = true;
                        ensureExtracted();
                        runnable = checkEnvironment();

                        if (runnable) {
                            if (!deviceInfo.isVersionNewer("227.5.0")) {
                                showNoRecoveryDialog();
                            } else if (!checkDeviceSupported()) {
                                return result;
                            } else {
                                String propFile = launch.getStringExtra("read_from_prop");
                                if (propFile != null) {
                                    // Supported keys are factory.reset, wipe.cache, wipe.dalvik,
                                    // install1 to install4 and backup.name, added in that order.
                                    // install1 and install2 are always allowed. Without a license,
                                    // install3 aborts with a message, install4 alone is skipped
                                    // and backup.name aborts.
                                    PropertyStore props = UpdaterUtils.loadArchive(propFile);
                                    if (props == null) {
                                        DialogHelper.showMessageDialog(this, this.getString(
                                                R.string.recovery_control_intent_fail));
                                        return result;
                                    } else {
                                        RecoveryScriptBuilder builder = new RecoveryScriptBuilder(
                                                dataPool);

                                        if (props.hasKey("factory.reset")) {
                                            builder.addFactoryReset();
                                        }

                                        if (props.hasKey("wipe.cache")) {
                                            builder.addCacheWipe();
                                        }

                                        if (props.hasKey("wipe.dalvik")) {
                                            builder.addWipeDalvik();
                                        }

                                        if (props.hasKey("install1")) {
                                            builder.addInstall(props.getProperty("install1"));
                                        }

                                        if (props.hasKey("install2")) {
                                            builder.addInstall(props.getProperty("install2"));
                                        }

                                        if (license.isLicensed()) {
                                            if (props.hasKey("install3")) {
                                                builder.addInstall(props.getProperty("install3"));
                                            }

                                            if (props.hasKey("install4")) {
                                                builder.addInstall(props.getProperty("install4"));
                                            }
                                        } else {
                                            if (props.hasKey("install3")) {
                                                handledIntent = true;
                                                DialogHelper.showMessageDialog(this, this.getString(
                                                        R.string.recovery_control_interface_install_needs_full
                                                ));
                                                builder.reset();
                                                return result;
                                            }

                                        }

                                        if (props.hasKey("backup.name")) {
                                            if (!license.isLicensed()) {
                                                handledIntent = true;
                                                DialogHelper.showMessageDialog(this, this.getString(
                                                        R.string.recovery_control_interface_backup_needs_full
                                                ));
                                                builder.reset();
                                                return result;
                                            }
                                        }

                                        if (props.hasKey("backup.name")) {
                                            String name = props.getProperty("backup.name");
                                            if (name != null) {
                                                // With too little free space the user decides; the
                                                // confirm and cancel listeners receive the builder
                                                // and the name and finish or discard the script, so
                                                // this path returns without rebooting.
                                                if (SysInterface.getSdCardFree() < SysInterface.getSpaceNeeded()) {
                                                    AlertDialog.Builder spaceDialog = new AlertDialog.Builder(
                                                            activity);
                                                    spaceDialog.setMessage(this.getString(
                                                                    R.string.dlg_not_enough_free_space))
                                                            .setCancelable(false)
                                                            .setPositiveButton(this.getString(R.string.yes),
                                                                    new BackupConfirmListener(
                                                                            this, builder, name))
                                                            .setNegativeButton(this.getString(R.string.no),
                                                                    new BackupCancelListener(this, builder));
                                                    dialog = spaceDialog.create();
                                                    dialog.show();
                                                    return result;
                                                } else {
                                                    builder.addFullBackup(name);
                                                }
                                            }
                                        }

                                        // A failed buildScript resets the builder so no partial
                                        // script is left behind.
                                        if (!builder.buildScript()) {
                                            builder.reset();
                                            DialogHelper.showMessageDialog(this, this.getString(
                                                    R.string.recovery_commit_fail));
                                            return result;
                                        }

                                        rebootRequested = true;
                                        rebootToRecovery();
                                    }
                                    return result;
                                }

                                // Same as above, driven by intent extras
                                ArrayList<String> actions = launch.getStringArrayListExtra(
                                        "actions");
                                ArrayList<String> files_to_flash = launch.getStringArrayListExtra(
                                        "files_to_flash");
                                String backup_name = launch.getStringExtra("backup_name");
                                if (actions == null) {
                                    handledIntent = true;
                                    DialogHelper.showMessageDialog(this, this.getString(
                                            R.string.recovery_control_intent_fail));
                                } else if (actions.isEmpty()) {
                                    handledIntent = true;
                                    DialogHelper.showMessageDialog(this, this.getString(
                                            R.string.recovery_control_intent_fail));
                                } else {
                                    RecoveryScriptBuilder builder = new RecoveryScriptBuilder(
                                            dataPool);

                                    if (actions.contains("factory_reset")) {
                                        builder.addFactoryReset();
                                    }

                                    if (actions.contains("wipe_dalvik")) {
                                        builder.addWipeDalvik();
                                    }

                                    if (actions.contains("wipe_cache")) {
                                        builder.addCacheWipe();
                                    }

                                    if (actions.contains("install") && files_to_flash != null
                                            && !files_to_flash.isEmpty()) {
                                        handledIntent = true;
                                        for (int i = 0; i < files_to_flash.size(); i++) {
                                            builder.addInstall(files_to_flash.get(i));
                                        }
                                    } else if (actions.contains("install")) {
                                        handledIntent = true;
                                        builder.reset();
                                        DialogHelper.showMessageDialog(this, this.getString(
                                                R.string.recovery_control_intent_fail));
                                        return result;
                                    }

                                    if (actions.contains("backup")) {
                                        if (!license.isLicensed()) {
                                            handledIntent = true;
                                            builder.reset();
                                            DialogHelper.showMessageDialog(this, this.getString(
                                                    R.string.recovery_control_interface_backup_needs_full
                                            ));
                                            return result;
                                        }
                                    }

                                    if (actions.contains("backup")) {
                                        if (backup_name == null) {
                                            handledIntent = true;
                                            builder.reset();
                                            DialogHelper.showMessageDialog(this, this.getString(
                                                    R.string.recovery_control_intent_fail));
                                            return result;
                                        } else {
                                            if (SysInterface.getSdCardFree() < SysInterface.getSpaceNeeded()) {
                                                AlertDialog.Builder spaceDialog = new AlertDialog.Builder(
                                                        activity);
                                                spaceDialog.setMessage(this.getString(
                                                                R.string.dlg_not_enough_free_space))
                                                        .setCancelable(false)
                                                        .setPositiveButton(this.getString(R.string.yes),
                                                                new BackupConfirmListener(
                                                                        this, builder, backup_name
                                                                ))
                                                        .setNegativeButton(this.getString(R.string.no),
                                                                new BackupCancelListener(this, builder));
                                                dialog = spaceDialog.create();
                                                dialog.show();
                                                return result;
                                            } else {
                                                builder.addFullBackup(backup_name);
                                            }
                                        }
                                    }

                                    // On failure the builder is reset and a message shown; on
                                    // success the reboot is requested as already confirmed.
                                    if (!builder.buildScript()) {
                                        handledIntent = true;
                                        builder.reset();
                                        DialogHelper.showMessageDialog(this, this.getString(
                                                R.string.recovery_commit_fail));
                                    } else {
                                        rebootRequested = true;
                                        rebootToRecovery();
                                    }
                                }
                            }
                        }
                    }
                }
            } // welcome and trial
        } // not handled
        return result;
    }
}
