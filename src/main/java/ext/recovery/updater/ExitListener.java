/*
 * Finishes the activity held in control.activity rather than calling finish on the control itself,
 * as ExitTask does.
 */
package ext.recovery.updater;

import android.content.DialogInterface;

final class ExitListener implements DialogInterface.OnClickListener
{
    final RecoveryControl control;
    
    ExitListener(RecoveryControl control2)
    {
        control = control2;
    }
    
    public final void onClick(DialogInterface dialog, int which)
    {
        control.activity.finish();
    }
}
