package ext.recovery.updater;

final class BackupCleanupRunnable implements Runnable
{
    final BackupCleanupClickListener listener;

    BackupCleanupRunnable( BackupCleanupClickListener listener )
    {
        this.listener = listener;
    }

    @Override
    public final void run()
    {
        // Restore choices are cleared before the backup list is reloaded and the adapter notified.
        listener.chooser.dismissDialog();
        listener.chooser.refreshList();
        BackupChooser.clearRestoreChoices();
        BackupChooser.loadBackupList();
        BackupChooser.notifyAdapter();
        listener.chooser.resetSelection();
        listener.chooser.finishSelection();
    }
}
