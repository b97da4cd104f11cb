/*
 * Marks the current version as seen and opens the changelog. Unlike ChangelogOpenTask and
 * AdvancedModeTask, it does not check DeviceInfo.isFilesDirOnSdcard, so About is started on every
 * run.
 */
package ext.recovery.updater;

import android.content.Intent;
import android.content.SharedPreferences;

final class ChangelogTask implements Runnable
{
    final RecoveryControl control;
    
    ChangelogTask(RecoveryControl recoveryControl)
    {
        control = recoveryControl;
    }
    
    public final void run()
    {
        control.onNeutral();
        SharedPreferences.Editor prefsEditor = RecoveryControl.prefs.edit();
        // The flag is committed before About starts, so the version is stored as seen even if the
        // launch fails.
        prefsEditor.putBoolean(UpdaterUtils.getVersionCode(RecoveryControl.dataPool), true);
        prefsEditor.commit();
        Intent aboutIntent = new Intent(control, About.class);
        aboutIntent.putExtra("changelog", true);
        control.startActivity(aboutIntent);
    }
}
