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
        // Ends the md5 run: progress, pending files, results and selection are dropped and the
        // thread is stopped, so the next check starts afresh.
        listener.chooser.dismissDialog();
        listener.chooser.dismissProgress();
        BackupChooser.hideProgress();
        BackupChooser.clearMd5Pending();
        BackupChooser.clearMd5Results();
        listener.chooser.clearSelection();
        listener.chooser.finishMd5();
    }
}
