package ext.recovery.updater;

import android.content.DialogInterface;

final class BackupConfirmListener implements DialogInterface.OnClickListener
{
    final RecoveryControl control;
    private final RecoveryScriptBuilder builder;
    private final String name;
    
    BackupConfirmListener(RecoveryControl control2, RecoveryScriptBuilder builder2, String name2)
    {
        control = control2;
        builder = builder2;
        name = name2;
    }
    
    /**
     * Yes despite the low space: the backup joins the script, which is written, then the phone
     * reboots to recovery.
     */
    public final void onClick(DialogInterface dialog, int which)
    {
        control.onNeutral();
        builder.addFullBackup(name);
        if (!builder.buildScript()) {
            builder.reset();
            DialogHelper.showMessageDialog(control, control.getString(R.string.recovery_commit_fail));
            return;
        }
        control.rebootRequested = true;
        control.rebootToRecovery();
    }
}
