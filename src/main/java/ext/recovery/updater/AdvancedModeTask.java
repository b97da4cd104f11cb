/*
 * Turns on advanced mode after a dialog choice. It calls onNeutral on the control, commits
 * app_use_advanced_mode as true, and commits a true flag under the current version code key. It
 * then starts About with the changelog extra, or hands off to RecoveryControl.onFilesDirOnSdcard
 * when the files directory is on the SD card.
 */
package ext.recovery.updater;

import android.content.Intent;
import android.content.SharedPreferences;

final class AdvancedModeTask implements Runnable
{
    final AdvancedModeListener parent;
    
    AdvancedModeTask(AdvancedModeListener parent2)
    {
        parent = parent2;
    }
    
    public final void run()
    {
        parent.control.onNeutral();
        SharedPreferences.Editor prefsEditor = RecoveryControl.prefs.edit();
        prefsEditor.putBoolean("app_use_advanced_mode", true);
        prefsEditor.commit();
        SharedPreferences.Editor prefsEditor2 = RecoveryControl.prefs.edit();
        // The key is whatever string UpdaterUtils.getVersionCode returns for the shared data pool.
        prefsEditor2.putBoolean(UpdaterUtils.getVersionCode(RecoveryControl.dataPool), true);
        prefsEditor2.commit();
        // On the SD-card branch the return skips the About launch, so no changelog is shown.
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
