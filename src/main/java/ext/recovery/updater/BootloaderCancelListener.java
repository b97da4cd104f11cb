/*
 * Cancels the dialog and then runs RecoveryControl.closeAfterInstall, which is the same ending
 * that RebootCancelListener and both reboot handlers use.
 */
package ext.recovery.updater;

import android.content.DialogInterface;

final class BootloaderCancelListener implements DialogInterface.OnClickListener
{
    final RecoveryControl control;
    
    BootloaderCancelListener(RecoveryControl recoveryControl)
    {
        control = recoveryControl;
    }
    
    public final void onClick(DialogInterface dialog, int id)
    {
        dialog.cancel();
        RecoveryControl.closeAfterInstall();
    }
}
