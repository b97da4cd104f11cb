package ext.recovery.updater;

/**
 * Does the same work as Md5CancelTask, without the Recovery.resetState call that Md5CancelListener
 * makes first.
 */
final class Md5ConfirmTask implements Runnable
{
    final Md5ConfirmListener confirmListener;
    
    Md5ConfirmTask(Md5ConfirmListener listener)
    {
        confirmListener = listener;
    }
    
    public final void run()
    {
        confirmListener.parent.recovery.onNeutral();
        Recovery.currentDialog = null;
    }
}
