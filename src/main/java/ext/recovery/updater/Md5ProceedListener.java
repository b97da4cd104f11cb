/*
 * Proceed button of the two-button checksum dialog; it runs Md5ProceedTask at once.
 */
package ext.recovery.updater;

import android.content.DialogInterface;

final class Md5ProceedListener implements DialogInterface.OnClickListener
{
    final Md5MessageHandler parent;
    
    Md5ProceedListener(Md5MessageHandler parent2)
    {
        parent = parent2;
    }
    
    public final void onClick(DialogInterface dialog, int which)
    {
        new Md5ProceedTask(this).run();
    }
}
