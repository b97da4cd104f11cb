package ext.recovery.updater;

import android.content.DialogInterface;

/**
 * When the progress dialog is canceled, it tells zipInstallThread to cancel and then has Recovery
 * stop it. zipInstallThread must be non-null while the dialog is shown.
 */
final class Md5ProgressCancelListener implements DialogInterface.OnCancelListener
{
    final Md5MessageHandler parent;
    
    Md5ProgressCancelListener(Md5MessageHandler parent2)
    {
        parent = parent2;
    }
    
    public final void onCancel(DialogInterface dialog)
    {
        Recovery.zipInstallThread.cancel();
        Recovery.stopInstallThread();
    }
}
