/*
 * After an install cancel, calls onNeutral, drops the current-dialog reference and resets the
 * screen's install options.
 */
package ext.recovery.updater;

final class InstallCancelRunnable implements Runnable {
	final InstallCancelListener owner;
	InstallCancelRunnable(InstallCancelListener owner) { this.owner = owner; }
	public final void run() {
		owner.owner.onNeutral();
		Recovery.currentDialog = null;
		owner.owner.installOptions.reset();
	}
}
