/*
 * Closes the shared confirm dialog, then opens the install options; if no confirm dialog is set,
 * no options dialog appears either.
 */
package ext.recovery.updater;

final class QueueDoneRunnable implements Runnable {
	final QueueDoneClickListener owner;
	QueueDoneRunnable(QueueDoneClickListener owner) { this.owner = owner; }
	public final void run() {
		if (Recovery.confirmDialog != null) {
			Recovery.confirmDialog.dismiss();
			Recovery.clearConfirmDialog();
			owner.owner.showInstallOptions();
		}
	}
}
