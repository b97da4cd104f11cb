/*
 * Dismisses and clears the shared confirm dialog if one is set; when none is set, the run does
 * nothing.
 */
package ext.recovery.updater;

final class QueueCancelRunnable implements Runnable {
	final QueueCancelClickListener owner;
	QueueCancelRunnable(QueueCancelClickListener owner) { this.owner = owner; }
	public final void run() {
		if (Recovery.confirmDialog != null) {
			Recovery.confirmDialog.dismiss();
			Recovery.clearConfirmDialog();
		}
	}
}
