package ext.recovery.updater;

import android.content.DialogInterface;

/**
 * Sole button of the checksum result dialog shown when the zip queue is empty; it runs
 * Md5ConfirmTask at once.
 */
final class Md5ConfirmListener implements DialogInterface.OnClickListener
{
    final Md5MessageHandler parent;
    
    Md5ConfirmListener(Md5MessageHandler parent2)
    {
        parent = parent2;
    }
    
    public final void onClick(DialogInterface dialog, int which)
    {
        new Md5ConfirmTask(this).run();
    }
}
