package ext.recovery.updater;

import android.content.DialogInterface;

final class ProgressCancelListener2 implements DialogInterface.OnCancelListener
{
    final RecoveryMessageHandler2 parent;
    
    ProgressCancelListener2(RecoveryMessageHandler2 parent2)
    {
        parent = parent2;
    }
    
    /**
     * The install thread is cancelled first and only then stopped.
     */
    public final void onCancel(DialogInterface dialog)
    {
        Recovery.zipInstallThread.cancel();
        Recovery.stopInstallThread();
    }
}
