package ext.recovery.updater;

/**
 * Runs neutral handling and clears the current dialog before opening the backup name dialog.
 */
final class ClearStateQ implements Runnable {
	final ModeChoiceClickListener owner;
	ClearStateQ(ModeChoiceClickListener owner) { this.owner = owner; }
	public final void run() {
		owner.recovery.onNeutral();
		Recovery.currentDialog = null;
		owner.recovery.showBackupNameDialog();
	}
}
