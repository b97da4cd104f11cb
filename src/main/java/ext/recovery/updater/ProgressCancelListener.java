package ext.recovery.updater;

import android.content.DialogInterface;

final class ProgressCancelListener implements DialogInterface.OnCancelListener {
	final BackupChooserHandler owner;
	
	ProgressCancelListener(BackupChooserHandler backupHandler) {
		owner = backupHandler;
	}
	
	/**
	 * Cancelling the progress dialog abandons the check: state, results and the selection are
	 * cleared and the wake lock is released.
	 */
	public final void onCancel(DialogInterface dialog) {
		owner.owner.dismissProgress();
		BackupChooser.resetState();
		BackupChooser.hideProgress();
		BackupChooser.clearMd5Pending();
		BackupChooser.clearMd5Results();
		BackupChooser.clearSelection();
		UpdaterUtils.releaseWakeLock();
		owner.owner.finishMd5();
	}
}
