package ext.recovery.updater;

final class SuperwipeResetRunnable implements Runnable {
	final SuperwipeResetListener owner;
	SuperwipeResetRunnable(SuperwipeResetListener owner) { this.owner = owner; }
	public final void run() {
		owner.owner.onNeutral();
		Recovery.currentDialog = null;
		// Install options are reset only after the dialog reference is dropped.
		owner.owner.installOptions.reset();
	}
}
