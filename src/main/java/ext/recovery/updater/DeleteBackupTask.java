/*
 * Deletes a chosen backup, reports the outcome in a dialog and reloads the chooser's list from the
 * parent directory. Both result dialogs use DeleteDoneTask, which closes progress and clears the
 * dialog slot.
 */
package ext.recovery.updater;

import java.io.File;

final class DeleteBackupTask implements Runnable {
	final BackupChooser chooser;
	private final String newPath;
	private final String backupPath;

	DeleteBackupTask(BackupChooser backupChooser, String backup, String parent) {
		chooser = backupChooser;
		backupPath = backup;
		newPath = parent;
	}

	public final void run() {
		chooser.dismissProgress();
		BackupChooser.currentDialog = null;
		DeleteDoneTask doneAction = new DeleteDoneTask(this);
		boolean deleted = FileOps.deleteFile(new File(backupPath));
		if (deleted) {
			BackupChooser.currentDialog = DialogHelper.createMessageDialog(chooser.activity, chooser.getString(R.string.backupchooser_deleted),
			                doneAction);
			BackupChooser.currentDialog.show();
			// Volumes are rescanned only after a successful delete.
			SysInterface.scanVolumes();
		} else {
			BackupChooser.currentDialog = DialogHelper.createMessageDialog(chooser.activity, "Error deleting that backup!",
			                doneAction);
			BackupChooser.currentDialog.show();
		}
		// The list is reloaded from newPath whether or not the delete succeeded.
		chooser.backupDir = new File(newPath);
		chooser.loadBackups();
	}
}
