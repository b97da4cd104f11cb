/*
 * Asks UpdaterUtils.reboot with the 'reboot_recovery' key, then runs closeAfterInstall, as
 * RebootBootloaderListener does.
 */
package ext.recovery.updater;

import android.content.DialogInterface;

final class RebootRecoveryListener implements DialogInterface.OnClickListener
{
    final RecoveryControl control;
    
    RebootRecoveryListener(RecoveryControl control2)
    {
        control = control2;
    }
    
    public final void onClick(DialogInterface dialog, int which)
    {
        UpdaterUtils.reboot(control, "reboot_recovery");
        RecoveryControl.closeAfterInstall();
    }
}
