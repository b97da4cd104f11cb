package ext.recovery.updater;

/**
 * Calls onNeutral on the handler's Recovery and clears Recovery.currentDialog, so no result dialog
 * is recorded any more.
 */
final class Md5CancelTask implements Runnable
{
    final Md5CancelListener cancelListener;
    
    Md5CancelTask(Md5CancelListener listener)
    {
        cancelListener = listener;
    }
    
    public final void run()
    {
        cancelListener.parent.recovery.onNeutral();
        Recovery.currentDialog = null;
    }
}
