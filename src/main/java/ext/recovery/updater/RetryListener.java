package ext.recovery.updater;

import android.content.DialogInterface;

final class RetryListener implements DialogInterface.OnClickListener
{
    final RecoveryControl control;
    
    RetryListener(RecoveryControl control2)
    {
        control = control2;
    }
    
    /**
     * Retry starts nothing itself. It only resets to neutral.
     */
    public final void onClick(DialogInterface dialog, int which)
    {
        new RetryTask(this).run();
    }
}
