/*
 * Releases the wake lock and closes any dialog. It then asks for confirmation on devices whose
 * "son" attribute contains "true", or contains "maybe" with a valid version newer than 1005.0.1.
 * Otherwise it goes straight to the timezone check built in the constructor.
 */
package ext.recovery.updater;

final class SonCheckRunnable implements Runnable {
    final Settings settings;
    final Runnable proceedRunnable;

    SonCheckRunnable(final Settings settings) {
        this.settings = settings;
        this.proceedRunnable = new TimezoneCheckRunnable(this);
    }

    @Override
    public final void run() {
	UpdaterUtils.releaseWakeLock();

	Settings.dismissDialog();

	// Runnables
	final EnableSystemDeviceRunnable enableAction = new EnableSystemDeviceRunnable(this);
	final DisableSystemDeviceRunnable disableAction = new DisableSystemDeviceRunnable(this);

	// display alert for son devices
	if (String.valueOf(DeviceInfo.getDeviceAttribute("son"))
		.contains("true")
		|| (String.valueOf(DeviceInfo.getDeviceAttribute("son"))
			.contains("maybe")
			&& DeviceInfo
				.isVersionNewer("1005.0.1") && DeviceInfo
			.hasValidVersion())) {
	    Settings.dialog = DialogHelper
		    .createConfirmDialog(
			    this.settings,
			    this.settings
				    .getString(R.string.dlg_flash_recovery_son),
			    enableAction, disableAction);
	    Settings.dialog.show();
	} else {
	    proceedRunnable.run();
	}
    }
}
