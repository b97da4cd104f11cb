/*
 * Calls onNeutral on the recovery screen, drops the shared current-dialog reference, then opens
 * the backup name dialog.
 */
package ext.recovery.updater;

final class BackupNameDialogRunnable implements Runnable {
	final ModeChoiceClickListener owner;
	BackupNameDialogRunnable(ModeChoiceClickListener owner) { this.owner = owner; }
	public final void run() {
		owner.recovery.onNeutral();
		Recovery.currentDialog = null;
		owner.recovery.showBackupNameDialog();
	}
}
