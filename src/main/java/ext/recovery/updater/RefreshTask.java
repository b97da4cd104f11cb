package ext.recovery.updater;

final class RefreshTask implements Runnable
{
    final RecoveryControl control;
    
    RefreshTask(RecoveryControl control2)
    {
        control = control2;
    }
    
    /**
     * Only resets to neutral; nothing is reloaded.
     */
    public final void run()
    {
        control.onNeutral();
    }
}
