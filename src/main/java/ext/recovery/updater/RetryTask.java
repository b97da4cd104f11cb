package ext.recovery.updater;

final class RetryTask implements Runnable
{
    final RetryListener parent;
    
    RetryTask(RetryListener parent2)
    {
        parent = parent2;
    }
    
    /**
     * Only resets to neutral.
     */
    public final void run()
    {
        parent.control.onNeutral();
    }
}
