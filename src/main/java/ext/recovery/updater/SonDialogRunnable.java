package ext.recovery.updater;

/**
 * The Class SonDialogRunnable. Asks about the device's "son" setting when the
 * device supports it, then continues with the schedule dialog.
 */
final class SonDialogRunnable implements Runnable {

	/** The activity. */
	final RepoTABActivity activity;

	/** Runnable for triggering next action. */
	final Runnable proceedAction;

	SonDialogRunnable(final RepoTABActivity activity) {
		this.activity = activity;

		// proceedAction is built once and shared. It runs directly when no prompt is needed, or
		// after the enable or disable choice.
		this.proceedAction = new ScheduleDialogRunnable(this);
	}

	@Override
	public final void run() {

		// The wake lock is released before any prompt waits on the user.
		UpdaterUtils.releaseWakeLock();
		this.activity.onNeutral();
		final Runnable enableSon = new SonEnableRunnable(this);
		final Runnable disableSon = new SonDisableRunnable(this);
		// && binds tighter than ||, so "true" alone shows the prompt. "maybe" also needs a version
		// newer than "1005.0.1" and a valid version.
		if (DeviceInfo.getDeviceAttribute("son").contains("true")
				|| DeviceInfo.getDeviceAttribute("son").contains("maybe")
				&& DeviceInfo.isVersionNewer("1005.0.1")
				&& DeviceInfo.hasValidVersion()) {
			RepoTABActivity.activeDialog = DialogHelper
					.createConfirmDialog(
							this.activity.getParent(),
							this.activity
									.getString(R.string.dlg_flash_recovery_son),
							enableSon, disableSon);
			RepoTABActivity.activeDialog.show();
		} else {
			this.proceedAction.run();
		}
	}
}
