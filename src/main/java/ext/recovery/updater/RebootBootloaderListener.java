/*
 * Asks UpdaterUtils.reboot with the 'reboot_bootloader' key, then runs closeAfterInstall as the
 * cancel handlers do.
 */
package ext.recovery.updater;

import android.content.DialogInterface;

final class RebootBootloaderListener implements DialogInterface.OnClickListener
{
    final RecoveryControl control;
    
    RebootBootloaderListener(RecoveryControl control2)
    {
        control = control2;
    }
    
    public final void onClick(DialogInterface dialog, int which)
    {
        UpdaterUtils.reboot(control, "reboot_bootloader");
        RecoveryControl.closeAfterInstall();
    }
}
