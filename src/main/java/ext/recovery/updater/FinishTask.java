package ext.recovery.updater;

final class FinishTask implements Runnable {
	final BugReport owner;

	FinishTask(BugReport report) {
		owner = report;
	}

	/**
	 * Closes the bug report activity.
	 */
	public final void run() {
		owner.finish();
	}

}
