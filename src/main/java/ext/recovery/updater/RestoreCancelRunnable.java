/*
 * Cancels a restore: the shared backupHelper is reset before the dialog is closed and
 * BackupChooser.currentDialog is cleared.
 */
package ext.recovery.updater;

final class RestoreCancelRunnable implements Runnable
{
	final RestoreCancelClickListener listener;

    RestoreCancelRunnable( RestoreCancelClickListener listener )
    {
        this.listener = listener;
    }

    @Override
    public final void run()
    {
        BackupChooser.backupHelper.reset();
        listener.chooser.dismissDialog();
        BackupChooser.currentDialog = null;
    }
}
