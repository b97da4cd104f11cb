package ext.recovery.updater;

/**
 * Calls onNeutral and clears currentDialog first, then runNextInstall, so the next zip starts with
 * no dialog recorded.
 */
final class Md5ProceedTask implements Runnable
{
    final Md5ProceedListener proceedListener;
    
    Md5ProceedTask(Md5ProceedListener listener)
    {
        proceedListener = listener;
    }
    
    public final void run()
    {
        proceedListener.parent.recovery.onNeutral();
        Recovery.currentDialog = null;
        proceedListener.parent.recovery.runNextInstall();
    }
}
