/*
 * Skips the timezone prompt without storing anything: it dismisses the dialog, then clears and
 * rebuilds the tabs.
 */
package ext.recovery.updater;

final class SettingsTimezoneSkipRunnable implements Runnable {
	final TimezoneCheckRunnable parent;

	SettingsTimezoneSkipRunnable(
			final TimezoneCheckRunnable timezonecheckrunnable) {
		this.parent = timezonecheckrunnable;
	}

	@Override
	public final void run() {
		Settings.dismissDialog();
		this.parent.parent.settings.getTabHost()
				.clearAllTabs();
		this.parent.parent.settings.setupTabs();
	}
}
