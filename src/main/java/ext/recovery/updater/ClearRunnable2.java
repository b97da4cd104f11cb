package ext.recovery.updater;

final class ClearRunnable2 implements Runnable
{
	final ClearClickListener2 listener;

    ClearRunnable2( ClearClickListener2 listener )
    {
        this.listener = listener;
    }

    @Override
    public final void run()
    {
        // The restore is cancelled first, then the dialog closes and currentDialog is cleared.
        BackupChooser.backupHelper.reset();
        listener.chooser.dismissDialog();
        BackupChooser.currentDialog = null;
    }
}
