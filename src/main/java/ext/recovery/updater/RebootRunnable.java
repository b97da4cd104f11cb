/*
 * After onNeutral, either opens the commit dialog when commitFirst is true, or runs the recovery
 * cleanup and then a plain reboot.
 */
package ext.recovery.updater;

final class RebootRunnable implements Runnable {
	final Recovery owner;
	private final boolean commitFirst;
	RebootRunnable(Recovery owner, boolean commitFirst) { this.owner = owner; this.commitFirst = commitFirst; }
	public final void run() {
		owner.onNeutral();
		if (commitFirst) {
			owner.showCommitDialog();
		} else {
			Recovery.recoveryActions.cleanup();
			UpdaterUtils.reboot(owner, "reboot");
		}
	}
}
