/*
 * Starts the trial. It commits trial_started, calls onNeutral, starts a PeriodicCheckThread stored
 * in the static updateThread, and shows a long toast. Then it marks the current version as seen
 * and either hands off to onFilesDirOnSdcard or opens About with the changelog.
 */
package ext.recovery.updater;

import android.content.Intent;
import android.content.SharedPreferences;

final class TrialStartTask implements Runnable
{
    final TrialStartListener parent;
    
    TrialStartTask(TrialStartListener parent2)
    {
        parent = parent2;
    }
    
    public final void run()
    {
        SharedPreferences.Editor prefsEditor = RecoveryControl.prefs.edit();
        prefsEditor.putBoolean("trial_started", true);
        prefsEditor.commit();
        parent.control.onNeutral();
        // Replaces any earlier updateThread reference without stopping it; the handler is built
        // with the byte 0.
        RecoveryControl.updateThread = new PeriodicCheckThread(parent.control, new TimerMessageHandler(parent.control, (byte) 0), parent.control.activity);
        RecoveryControl.updateThread.start();
        parent.control.showLongToast(parent.control.getString(R.string.control_all_features_available_in));
        SharedPreferences.Editor prefsEditor2 = RecoveryControl.prefs.edit();
        prefsEditor2.putBoolean(UpdaterUtils.getVersionCode(RecoveryControl.dataPool), true);
        prefsEditor2.commit();
        // The thread and the version flag are already in place before this check, so both outcomes
        // keep them.
        if (DeviceInfo.isFilesDirOnSdcard())
        {
            RecoveryControl.onFilesDirOnSdcard(parent.control);
            return;
        }
        Intent aboutIntent = new Intent(parent.control, About.class);
        aboutIntent.putExtra("changelog", true);
        parent.control.startActivity(aboutIntent);
    }
}
