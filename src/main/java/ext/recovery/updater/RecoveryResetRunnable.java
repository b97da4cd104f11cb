/*
 * Calls onNeutral on the screen and drops the shared current-dialog reference.
 */
package ext.recovery.updater;

final class RecoveryResetRunnable implements Runnable {
	final RecoveryResetListener owner;
	RecoveryResetRunnable(RecoveryResetListener owner) { this.owner = owner; }
	public final void run() {
		owner.owner.onNeutral();
		Recovery.currentDialog = null;
	}
}
