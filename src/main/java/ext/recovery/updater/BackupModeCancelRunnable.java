/*
 * Calls onNeutral on the recovery screen and drops the shared current-dialog reference.
 */
package ext.recovery.updater;

final class BackupModeCancelRunnable implements Runnable {
	final BackupModeCancelListener owner;
	BackupModeCancelRunnable(BackupModeCancelListener owner) { this.owner = owner; }
	public final void run() {
		owner.owner.onNeutral();
		Recovery.currentDialog = null;
	}
}
