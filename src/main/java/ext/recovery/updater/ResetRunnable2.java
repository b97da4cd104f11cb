package ext.recovery.updater;

final class ResetRunnable2 implements Runnable {
	final ResetClickListener2 owner;
	ResetRunnable2(ResetClickListener2 owner) { this.owner = owner; }
	/**
	 * Neutral handling first, then the static current-dialog reference is dropped.
	 */
	public final void run() {
		owner.owner.onNeutral();
		Recovery.currentDialog = null;
	}
}
