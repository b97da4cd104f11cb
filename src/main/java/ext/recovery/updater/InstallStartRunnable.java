/*
 * Calls onNeutral and clears the current dialog, then passes the screen and its install options to
 * Recovery.performInstall.
 */
package ext.recovery.updater;

final class InstallStartRunnable implements Runnable {
	final InstallStartClickListener owner;
	InstallStartRunnable(InstallStartClickListener owner) { this.owner = owner; }
	public final void run() {
		owner.owner.onNeutral();
		Recovery.currentDialog = null;
		Recovery.performInstall(owner.owner, owner.owner.installOptions);
	}
}
