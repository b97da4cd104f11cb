package ext.recovery.updater;

final class DeleteDoneTask implements Runnable {
    final DeleteBackupTask owner;

    DeleteDoneTask(DeleteBackupTask task) {
        owner = task;
    }

    /**
     * Runs from the delete result dialog and only closes the chooser's progress.
     */
    public final void run() {
        owner.chooser.dismissProgress();
    }

}
