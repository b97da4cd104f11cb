package ext.recovery.updater;

/**
 * Sets the static updatePending flag before onNeutral and showNews, so it is already true when
 * they run.
 */
final class FlagUpdateTask implements Runnable
{
    final RecoveryControl control;
    
    FlagUpdateTask(RecoveryControl control2)
    {
        control = control2;
    }
    
    public final void run()
    {
        RecoveryControl.updatePending = true;
        control.onNeutral();
        control.showNews();
    }
}
