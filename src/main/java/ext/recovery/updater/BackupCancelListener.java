/*
 * The No button of a backup prompt: the shared script builder is reset, then the control returns
 * to neutral. Nothing is written and no reboot is started here.
 */
package ext.recovery.updater;

import android.content.DialogInterface;

final class BackupCancelListener implements DialogInterface.OnClickListener
{
    final RecoveryControl control;
    private final RecoveryScriptBuilder builder;
    
    BackupCancelListener(RecoveryControl control2, RecoveryScriptBuilder builder2)
    {
        control = control2;
        builder = builder2;
    }
    
    /**
     * No: the request is dropped with its script.
     */
    public final void onClick(DialogInterface dialog, int which)
    {
        builder.reset();
        control.onNeutral();
    }
}
