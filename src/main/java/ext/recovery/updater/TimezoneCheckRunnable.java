package ext.recovery.updater;

import java.util.TimeZone;

final class TimezoneCheckRunnable implements Runnable {
    final SonCheckRunnable parent;

    TimezoneCheckRunnable(final SonCheckRunnable parent) {
	this.parent = parent;
    }

    @Override
    public final void run() {
	Settings.dismissDialog();

	// save current settings
	try {
	    PreferenceSync extProps = DeviceInfo.getExtProps();
	    if (extProps == null) {
		extProps = new PreferenceSync(
			Settings.dataPool);
	    }
	    extProps.savePrefsToProp();
	} catch (final Exception e) {
	    e.printStackTrace();
	}

	// check for timezone
	final SettingsTimezoneSaveRunnable saveTimezoneRunnable = new SettingsTimezoneSaveRunnable(this);
	final SettingsTimezoneSkipRunnable skipTimezone = new SettingsTimezoneSkipRunnable(this);

	if (DeviceInfo.isVersionNewer("1003.4.0")
		&& DeviceInfo.hasValidVersion()) {
	    // The timezone counts as handled when the stored value has more than two characters and the
	    // set flag is true. The " " default has length 1.
	    if ((Settings.prefs.getString(
	            "ext_system_timezone", " ").length() > 2)
	            && Settings.prefs.getBoolean("ext_system_timezone_set",
			false)) {
		// we are done
		this.parent.settings.getTabHost().clearAllTabs();
		this.parent.settings.setupTabs();
	    } else {
	        TimeZone.getDefault();

		// we cant rely on default TZ -> show dialog and ask user
		Settings.dialog = DialogHelper
			.createConfirmDialog(
				this.parent.settings,
				this.parent.settings
					.getString(R.string.dlg_flash_recovery_ok_notz),
				saveTimezoneRunnable,
			        skipTimezone);
		Settings.dialog.show();
	    }
	} else {
	    this.parent.settings.getTabHost().clearAllTabs();
	    this.parent.settings.setupTabs();
	}
	// The wake lock is released even while the timezone dialog is still open.
	UpdaterUtils.releaseWakeLock();
    }
}
