package ext.recovery.updater;

import android.content.DialogInterface;

/**
 * Only button of the md5sum dialog shown when the queue was already empty.
 */
final class Md5ConfirmListener implements DialogInterface.OnClickListener
{
    final RecoveryMessageHandler2 parent;
    
    Md5ConfirmListener(RecoveryMessageHandler2 parent2)
    {
        parent = parent2;
    }
    
    public final void onClick(DialogInterface dialog, int which)
    {
        new Md5ConfirmTask(this).run();
    }
}
