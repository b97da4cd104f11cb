/*
 * Calls the chooser's onNeutral and clears the static currentDialog, then sets backupDir to the
 * given path and reloads the backups.
 */
package ext.recovery.updater;

import java.io.File;

final class BackupRefreshTask implements Runnable {
	final BackupNameClickListener parent;
	private final String path;

	BackupRefreshTask(BackupNameClickListener parent, String path) {
		this.parent = parent;
		this.path = path;
	}

	public final void run() {
		parent.chooser.onNeutral();
		BackupChooser.currentDialog = null;
		parent.chooser.backupDir = new File(path);
		parent.chooser.loadBackups();
	}
}
