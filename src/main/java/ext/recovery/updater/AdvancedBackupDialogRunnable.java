/*
 * Calls onNeutral on the recovery screen, drops the shared current-dialog reference, then opens
 * the advanced backup dialog.
 */
package ext.recovery.updater;

final class AdvancedBackupDialogRunnable implements Runnable {
	final ModeChoiceClickListener owner;
	AdvancedBackupDialogRunnable(ModeChoiceClickListener owner) { this.owner = owner; }
	public final void run() {
		owner.recovery.onNeutral();
		Recovery.currentDialog = null;
		owner.recovery.showAdvancedBackupDialog();
	}
}
