package ext.recovery.updater;

import android.content.DialogInterface;

/**
 * Proceed button of the md5sum dialog shown while other zips are still queued.
 */
final class Md5ProceedListener implements DialogInterface.OnClickListener
{
    final RecoveryMessageHandler2 parent;
    
    Md5ProceedListener(RecoveryMessageHandler2 parent2)
    {
        parent = parent2;
    }
    
    public final void onClick(DialogInterface dialog, int which)
    {
        new Md5ProceedTask(this).run();
    }
}
