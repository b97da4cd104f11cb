package ext.recovery.updater;

final class SwitchRunnable implements Runnable {
	final ActionClickListener owner;
	SwitchRunnable(ActionClickListener owner) { this.owner = owner; }
	public final void run() {
		owner.owner.onNeutral();
		Recovery.currentDialog = null;
		// Dialog state is cleared before the install starts with the current options.
		Recovery.performInstall(owner.owner, owner.owner.installOptions);
	}
}
