package ext.recovery.updater;

import android.content.DialogInterface;

/**
 * Cancel button of the rename dialog: it builds a RenameCancelTask and runs it at once on the
 * calling thread.
 */
final class RenameCancelClickListener implements DialogInterface.OnClickListener {
	final BackupChooser owner;

	RenameCancelClickListener(BackupChooser chooser) {
		owner = chooser;
	}

	public final void onClick(DialogInterface dialog, int which) {
		new RenameCancelTask(this).run();
	}

}
