/*
 * Forwards each time-picker change straight to ScheduleSettings.saveScheduleStart with the new
 * hour and minute, so the start is saved on every change rather than on confirmation.
 */
package ext.recovery.updater;

import android.widget.TimePicker;

final class ScheduleTimeChangedListener implements
        TimePicker.OnTimeChangedListener {
    final ScheduleSettings settings;

    ScheduleTimeChangedListener(final ScheduleSettings scheduleSettings) {
        this.settings = scheduleSettings;
    }

    @Override
    public final void onTimeChanged(final TimePicker timePicker, final int hour,
            final int min) {
        ScheduleSettings.saveScheduleStart(this.settings, hour, min);
    }
}
