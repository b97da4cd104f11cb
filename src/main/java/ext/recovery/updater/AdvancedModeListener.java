/*
 * Dialog click handler that ignores which button was pressed and runs an AdvancedModeTask at once
 * on the calling thread, through run() rather than by posting it.
 */
package ext.recovery.updater;

import android.content.DialogInterface;

final class AdvancedModeListener implements DialogInterface.OnClickListener
{
    final RecoveryControl control;
    
    AdvancedModeListener(RecoveryControl control2)
    {
        control = control2;
    }
    
    public final void onClick(DialogInterface dialog, int which)
    {
        new AdvancedModeTask(this).run();
    }
}
