package ext.recovery.updater;

final class FinishTask implements Runnable {
	final BugReport owner;

	FinishTask(BugReport report) {
		owner = report;
	}

	/**
	 * Clears the success dialog, so that the next bug report does not show it again, and closes
	 * the bug report activity.
	 */
	public final void run() {
		owner.onNeutral();
		owner.finish();
	}

}
