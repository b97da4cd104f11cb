package ext.recovery.updater;

/**
 * Calls onNeutral first and then finishes the control activity.
 */
final class ExitTask implements Runnable
{
    final RecoveryControl control;
    
    ExitTask(RecoveryControl control2)
    {
        control = control2;
    }
    
    public final void run()
    {
        control.onNeutral();
        control.finish();
    }
}
