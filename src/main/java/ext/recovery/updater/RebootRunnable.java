package ext.recovery.updater;

final class RebootRunnable implements Runnable {
	final Recovery owner;
	private final boolean rebootRequested;
	RebootRunnable(Recovery owner, boolean rebootRequested) { this.owner = owner; this.rebootRequested = rebootRequested; }
	public final void run() {
		owner.onNeutral();
		// True shows the commit dialog instead of rebooting; false cleans up the recovery actions,
		// then reboots.
		if (rebootRequested) {
			owner.showCommitDialog();
		} else {
			Recovery.recoveryActions.cleanup();
			UpdaterUtils.reboot(owner, "reboot");
		}
	}
}
