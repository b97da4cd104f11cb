/*
 * Runs the shared recovery cleanup, then calls onNeutral on the screen.
 */
package ext.recovery.updater;

final class CleanupRunnable implements Runnable {
	final Recovery owner;
	CleanupRunnable(Recovery owner) { this.owner = owner; }
	public final void run() {
		Recovery.recoveryActions.cleanup();
		owner.onNeutral();
	}
}
