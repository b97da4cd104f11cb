/*
 * Dialog click handler that ignores which button was pressed and runs a ChangelogOpenTask at once
 * on the calling thread, through run().
 */
package ext.recovery.updater;

import android.content.DialogInterface;

final class ChangelogListener implements DialogInterface.OnClickListener
{
    final RecoveryControl control;
    
    ChangelogListener(RecoveryControl control2)
    {
        control = control2;
    }
    
    public final void onClick(DialogInterface dialog, int which)
    {
        new ChangelogOpenTask(this).run();
    }
}
