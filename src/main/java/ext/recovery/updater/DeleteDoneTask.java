package ext.recovery.updater;

final class DeleteDoneTask implements Runnable {
    final DeleteBackupTask owner;

    DeleteDoneTask(DeleteBackupTask task) {
        owner = task;
    }

    /**
     * Runs from the delete result dialog: closes the chooser's progress and clears its dialog slot.
     */
    public final void run() {
        owner.chooser.dismissProgress();
        BackupChooser.currentDialog = null;
    }

}
