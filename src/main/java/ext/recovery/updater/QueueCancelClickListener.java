/*
 * Cancels the install queue dialog: resets the shared recovery state, then runs
 * QueueCancelRunnable to close the confirm dialog.
 */
package ext.recovery.updater;

import android.content.DialogInterface;

final class QueueCancelClickListener implements DialogInterface.OnClickListener {
	final Recovery owner;
	QueueCancelClickListener(Recovery owner) { this.owner = owner; }
	public final void onClick(DialogInterface d, int i) {
		Recovery.resetState();
		new QueueCancelRunnable(this).run();
	}
}
