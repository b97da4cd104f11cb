/*
 * Continues the flash flow after the son dialog: it syncs preferences into the extension
 * properties, may then show a time zone prompt or a testing schedule prompt, and finally releases
 * the wake lock. It is reached through the owner's proceedAction, either directly or after
 * SonEnableRunnable or SonDisableRunnable. The prompts share one open-settings action and one
 * dismiss action.
 */
package ext.recovery.updater;

import java.util.TimeZone;

/** The Class ScheduleDialogRunnable. Saves the preferences to the properties,
then asks for the time zone or the testing schedule */
final class ScheduleDialogRunnable implements Runnable {

    /** The owning runnable. */
    final SonDialogRunnable owner;

    ScheduleDialogRunnable(final SonDialogRunnable owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {

        this.owner.activity.onNeutral();

        // A failure in the property sync is printed and swallowed, so the prompts below still run.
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
        }

        final Runnable schedTestingAction = new OpenScheduleSettingsRunnable(this);
        final Runnable dismissAction = new ActiveDialogDismissRunnable(this);
        // Confirming the time zone prompt saves the zone and then asks about testing. Declining
        // skips the save but still asks, through FlashTestingRunnable.
        final Runnable saveTimezoneAction = new SaveTimezoneRunnable(this,
                schedTestingAction,
                dismissAction);
        final Runnable flashTestingAction = new FlashTestingRunnable(this,
                schedTestingAction,
                dismissAction);

        // Prompts appear only when the device version is valid and newer than 1003.4.0.
        if (DeviceInfo.isVersionNewer("1003.4.0")
                && DeviceInfo.hasValidVersion()) {
            // The zone counts as missing if the stored id is absent or the set flag is false.
            if ((this.owner.activity.preferences.getString(
                    "ext_system_timezone", null) == null)
                    || (!this.owner.activity.preferences.getBoolean(
                    "ext_system_timezone_set", false))) {
                final TimeZone timezone = TimeZone.getDefault();
                RepoTABActivity.activeDialog = DialogHelper.createConfirmDialog(
                        this.owner.activity.getParent(),
                        this.owner.activity
                                .getString(R.string.dlg_flash_recovery_ok_notz),
                        saveTimezoneAction, flashTestingAction);
                RepoTABActivity.activeDialog.show();
            } else if ((this.owner.activity.preferences.getInt("app_schedule", 0) == 0)
                    && !RepoTABActivity.selectedBuild.equals("0")) {
                RepoTABActivity.activeDialog = DialogHelper.createConfirmDialog(
                        this.owner.activity.getParent(),
                        this.owner.activity.getString(R.string.flash_testing),
                        schedTestingAction, dismissAction);
                RepoTABActivity.activeDialog.show();
            }
        }
        // Runs on every path, whether or not a dialog was shown.
        UpdaterUtils.releaseWakeLock();
    }
}
