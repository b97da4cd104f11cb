/*
 * Cancels the dialog and runs RecoveryControl.closeAfterInstall without rebooting; it does the
 * same as BootloaderCancelListener.
 */
package ext.recovery.updater;

import android.content.DialogInterface;

final class RebootCancelListener implements DialogInterface.OnClickListener
{
    final RecoveryControl control;
    
    RebootCancelListener(RecoveryControl control2)
    {
        control = control2;
    }
    
    public final void onClick(DialogInterface dialog, int which)
    {
        dialog.cancel();
        RecoveryControl.closeAfterInstall();
    }
}
