/*
 * Dialog click handler that ignores which button was pressed and runs a TrialStartTask at once on
 * the calling thread.
 */
package ext.recovery.updater;

import android.content.DialogInterface;

final class TrialStartListener implements DialogInterface.OnClickListener
{
    final RecoveryControl control;
    
    TrialStartListener(RecoveryControl control2)
    {
        control = control2;
    }
    
    public final void onClick(DialogInterface dialog, int which)
    {
        new TrialStartTask(this).run();
    }
}
