/*
 * Runs when the user declines the bug report confirmation: it calls onNeutral on the report and
 * sends nothing.
 */
package ext.recovery.updater;

final class BugConfirmNoTask implements Runnable {
	final BugSendConfirmTask owner;

	BugConfirmNoTask(BugSendConfirmTask task) {
		owner = task;
	}

	public final void run() {
                    	owner.owner.onNeutral();

	}

}
