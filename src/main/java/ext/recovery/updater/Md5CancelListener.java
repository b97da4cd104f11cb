/*
 * Cancel button of the checksum result dialog: it resets Recovery's state first, then runs
 * Md5CancelTask to call onNeutral and clear Recovery.currentDialog.
 */
package ext.recovery.updater;

import android.content.DialogInterface;

final class Md5CancelListener implements DialogInterface.OnClickListener
{
    final Md5MessageHandler parent;
    
    Md5CancelListener(Md5MessageHandler parent2)
    {
        parent = parent2;
    }
    
    public final void onClick(DialogInterface dialog, int which)
    {
        Recovery.resetState();
        new Md5CancelTask(this).run();
    }
}
