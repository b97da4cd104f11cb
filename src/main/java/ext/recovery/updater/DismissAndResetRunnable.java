package ext.recovery.updater;

final class DismissAndResetRunnable implements Runnable {
	final DismissClickListener3 owner;
	DismissAndResetRunnable(DismissClickListener3 owner) { this.owner = owner; }
	public final void run() {
		// With no confirm dialog set, nothing is dismissed and the reset is skipped as well.
		if (Recovery.confirmDialog != null) {
			Recovery.confirmDialog.dismiss();
			Recovery.clearDialogState();
			Recovery.resetAfterDismiss(owner.owner);
		}
	}
}
