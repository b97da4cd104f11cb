/*
 * Applies a schedule choice from the spinner. It saves the period, then turns scheduling on or
 * off. On: it enables SchedulerSetupReceiver, stamps a start time once, restarts the scheduler and
 * shows the time settings. Off: it disables the receiver, hides the settings and cancels the
 * scheduler. The scheduler_deactivated preference mirrors the receiver's state, so PackageManager
 * is called only when that state changes.
 */
package ext.recovery.updater;

import android.content.ComponentName;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.AdapterView;

import java.util.Date;

final class ScheduleSelectedListener implements
        AdapterView.OnItemSelectedListener {
    final ScheduleSettings settings;

    ScheduleSelectedListener(final ScheduleSettings scheduleSettings) {
        this.settings = scheduleSettings;
    }

    @Override
    public final void onItemSelected(final AdapterView parent,
            final View view, final int pos, final long id) {
        // The position indexes pref_notification_dlg_schedule_values, and a value of 0 means no
        // schedule.
        final int schedulerPeriod = this.settings
            .getResources().getIntArray(R.array.pref_notification_dlg_schedule_values)[pos];

        final SharedPreferences.Editor editor = this.settings.preferences.edit();

        editor.putInt("app_schedule", schedulerPeriod);

        editor.commit();

        // Any non-zero period makes the time picker usable and shows the settings block.
        if (schedulerPeriod != 0) {
            this.settings.timePicker.setEnabled(true);
            this.settings.settingsLayout.setVisibility(View.VISIBLE);

            // The default of -1 means no state has been recorded yet, so the first enabling choice
            // always enables the receiver and records 0; later choices skip this step.
            if (this.settings.preferences.getInt(
                        "scheduler_deactivated", -1) != 0) {
                this.settings
                    .getApplicationContext()
                    .getPackageManager()
                    .setComponentEnabledSetting(
                            new ComponentName(
                                "ext.recovery.updater",
                                "ext.recovery.updater.SchedulerSetupReceiver"),
                            PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                            PackageManager.DONT_KILL_APP);

                final SharedPreferences.Editor newEditor = this.settings.preferences.edit();

                newEditor.putInt("scheduler_deactivated", 0);
                newEditor.commit();
            }

            // The start is stamped with the current time only when none is stored (0), so an
            // existing start is kept.
            if (this.settings.preferences.getLong(
                        "app_schedule_start", 0L) == 0L) {
                final Date currDate = new Date();
                final SharedPreferences.Editor newEditor = this.settings.preferences.edit();

                newEditor.putLong("app_schedule_start",
                        currDate.getTime());
                newEditor.commit();
            }

            // stop, start scheduler
            UpdaterUtils.cancelScheduler(this.settings);
            UpdaterUtils.scheduleUpdates(this.settings);
        } else {
            // disable the scheduler setup receiver
            if (this.settings.preferences.getInt(
                        "scheduler_deactivated", -1) != 1) {
                // Mirror of the enable step: only when the flag is not already 1, including the -1
                // default, is the receiver disabled and 1 recorded.
                this.settings
                    .getApplicationContext()
                    .getPackageManager()
                    .setComponentEnabledSetting(
                            new ComponentName(
                                "ext.recovery.updater",
                                "ext.recovery.updater.SchedulerSetupReceiver"),
                            PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                            PackageManager.DONT_KILL_APP);

                final SharedPreferences.Editor newEditor = this.settings.preferences.edit();

                newEditor.putInt("scheduler_deactivated", 1);
                newEditor.commit();
            }

            this.settings.timePicker.setEnabled(false);
            this.settings.settingsLayout.setVisibility(View.GONE);

            // stop
            UpdaterUtils.cancelScheduler(this.settings);
        }
    }

    @Override
    public final void onNothingSelected(final AdapterView parent) {
    }
}
