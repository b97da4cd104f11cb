package ext.recovery.updater;

final class DismissRunnable2 implements Runnable {
	final DismissResetClickListener owner;
	DismissRunnable2(DismissResetClickListener owner) { this.owner = owner; }
	public final void run() {
		// Skips quietly when no confirm dialog is set.
		if (Recovery.confirmDialog != null) {
			Recovery.confirmDialog.dismiss();
			Recovery.clearDialogState();
		}
	}
}
