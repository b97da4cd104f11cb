package ext.recovery.updater;

import android.content.SharedPreferences;

import java.util.TimeZone;

/**
 * The Class SaveTimezoneRunnable. This runnable saves the current time zone
 * and then asks for the testing schedule
 */
final class SaveTimezoneRunnable implements Runnable {

	/** The owning runnable. */
	final ScheduleDialogRunnable owner;

	/** runnable used on action confirmed. */
	private final Runnable onConfirm;

	/** The on decline. */
	private final Runnable onDecline;

	/**
	 * Instantiates a new save timezone runnable.
	 * 
	 * @param anOwner
	 *            the owning runnable
	 */
	SaveTimezoneRunnable(final ScheduleDialogRunnable anOwner,
			final Runnable aConfirm, final Runnable aDecline) {
		this.owner = anOwner;
		this.onConfirm = aConfirm;
		this.onDecline = aDecline;
	}

	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public final void run() {

		this.owner.owner.activity.onNeutral();
		// save the current time zone
		final TimeZone timezone = TimeZone.getDefault();

		// Storing the zone ID together with the set flag stops ScheduleDialogRunnable from asking
		// again. commit() writes synchronously before the properties are synced below.
		SharedPreferences.Editor editor = this.owner.owner.activity.preferences.edit();
		editor.putString("ext_system_timezone", timezone.getID());
		editor.putBoolean("ext_system_timezone_set", true);
		editor.commit();

		// The newly stored zone is copied into the properties, creating them from dataPool when
		// absent. A failure is printed and ignored.
		try {
			// Retrieve extension properties, saving preferences to props
			PreferenceSync extProps = DeviceInfo.getExtProps();
			if (null == extProps) {
				extProps = new PreferenceSync(RepoTABActivity.dataPool);

				extProps.savePrefsToProp();
			} else {
				extProps.savePrefsToProp();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} // end try/catch

		// prompt for testing schedule
		if ((RepoTABActivity.selectedBuild != null) && !RepoTABActivity.selectedBuild.equals("0")
				&& (this.owner.owner.activity.preferences.getInt("app_schedule", 0) == 0)) {
			// Same condition as FlashTestingRunnable: build non-null and not "0", and app_schedule
			// still 0.
			RepoTABActivity.activeDialog = DialogHelper
					.createConfirmDialog(this.owner.owner.activity.getParent(), this.owner.owner.activity
							.getString(R.string.flash_testing), this.onConfirm,
							this.onDecline);
			RepoTABActivity.activeDialog.show();
		}
	}
}
