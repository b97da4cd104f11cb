package ext.recovery.updater;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The application: holds the one DeviceInfo and the one RecoveryScriptBuilder that the screens
 * share, and hands out the default shared preferences.
 */
public class DataPool extends Application {
    private static TrialManager trialManager = null;
    private DeviceInfo deviceInfo = null;
    private RecoveryScriptBuilder scriptBuilder = null;

    @Override
    public void onCreate() {
        super.onCreate();
        UpdaterUtils.setPool(this);
        deviceInfo = new DeviceInfo(this);
        new ThemeManager(deviceInfo);
        scriptBuilder = new RecoveryScriptBuilder(this);
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(this);
    }

    public SharedPreferences getPrefs() {
        return getPreferences();
    }

    public RecoveryScriptBuilder getScriptBuilder() {
        return scriptBuilder;
    }

    // writes the queued script to the control file, so that the reboot to recovery runs it
    public void prepareReboot(RecoveryScriptBuilder builder) {
        builder.buildScript();
    }

    // detects the device and the shell again, before their state is read
    public void refresh() {
        deviceInfo.detectDevice();
        deviceInfo.hasShell();
    }

    public static TrialManager getTrialManager() {
        return trialManager;
    }

    public static void setTrialManager(TrialManager manager) {
        trialManager = manager;
    }
}
