package ext.recovery.updater;

/**
 * Serves as the EFS warning's callback; the entry stays checked whatever the user does.
 */
final class EfsWarningRunnable implements Runnable {
	final WipeChoiceListener owner;
	EfsWarningRunnable(WipeChoiceListener owner) { this.owner = owner; }
	public final void run() { /* nothing to do once the EFS warning is acknowledged */ }
}
