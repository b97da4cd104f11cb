package ext.recovery.updater;

import android.content.DialogInterface;

/**
 * Dialog click handler that ignores which button was pressed and only calls onNeutral on the
 * control.
 */
final class DismissListener implements DialogInterface.OnClickListener
{
    final RecoveryControl control;
    
    DismissListener(RecoveryControl control2)
    {
        control = control2;
    }
    
    public final void onClick(DialogInterface dialog, int which)
    {
        control.onNeutral();
    }
}
