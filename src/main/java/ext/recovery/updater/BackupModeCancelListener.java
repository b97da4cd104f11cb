/*
 * Cancels the backup mode choice: resets the shared recovery state, then runs the cancel steps at
 * once on the calling thread.
 */
package ext.recovery.updater;

import android.content.DialogInterface;

final class BackupModeCancelListener implements DialogInterface.OnClickListener {
	final Recovery owner;
	BackupModeCancelListener(Recovery owner) { this.owner = owner; }
	public final void onClick(DialogInterface dialog, int which) {
		Recovery.resetState();
		new BackupModeCancelRunnable(this).run();
	}
}
