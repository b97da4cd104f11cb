package ext.recovery.updater;

import android.content.SharedPreferences;

/**
 * The Class SonDisableRunnable. This runnable stores the "son" setting as
 * disabled and continues
 */
final class SonDisableRunnable implements Runnable {
	/** The owning runnable. */
	final SonDialogRunnable owner;

	SonDisableRunnable(final SonDialogRunnable owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {

		this.owner.activity.onNeutral();

		final SharedPreferences.Editor editor = this.owner.activity.preferences.edit();
		editor.putBoolean("ext_system_device_son", false);
		// Committed before proceedAction, because ScheduleDialogRunnable copies preferences into
		// the properties.
		editor.commit();
		this.owner.proceedAction.run();

	}
}
