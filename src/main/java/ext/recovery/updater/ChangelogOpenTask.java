/*
 * Opens the changelog without touching preferences. After onNeutral it either hands off to
 * RecoveryControl.onFilesDirOnSdcard when the files directory is on the SD card, or starts About
 * with the changelog extra set to true.
 */
package ext.recovery.updater;

import android.content.Intent;

final class ChangelogOpenTask implements Runnable
{
    final ChangelogListener parent;
    
    ChangelogOpenTask(ChangelogListener parent2)
    {
        parent = parent2;
    }
    
    public final void run()
    {
        parent.control.onNeutral();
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
