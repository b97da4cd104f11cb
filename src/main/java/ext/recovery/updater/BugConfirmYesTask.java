/*
 * Runs when the user confirms a bug report: it calls onNeutral on the report, then submits it
 * through BugReport.submitReport.
 */
package ext.recovery.updater;

final class BugConfirmYesTask implements Runnable {
	final BugSendConfirmTask owner;

	BugConfirmYesTask(BugSendConfirmTask task) {
		owner = task;
	}

	public final void run() {
                    owner.owner.onNeutral();
                    BugReport.submitReport(owner.owner);

	}

}
