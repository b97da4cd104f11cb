package ext.recovery.updater;

import android.content.SharedPreferences;

/**
 * The Class SonEnableRunnable. This runnable stores the "son" setting as
 * enabled and continues
 */
final class SonEnableRunnable implements Runnable {

	/** The owning runnable. */
	final SonDialogRunnable owner;

	SonEnableRunnable(final SonDialogRunnable owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {

		this.owner.activity.onNeutral();

		final SharedPreferences.Editor editor = this.owner.activity.preferences.edit();
		editor.putBoolean("ext_system_device_son", true);
		// Committed before proceedAction, because ScheduleDialogRunnable copies preferences into
		// the properties.
		editor.commit();
		this.owner.proceedAction.run();

	}
}
