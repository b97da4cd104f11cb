/*
 * Shows the schedule help dialog each time the bound view is clicked. Every click inflates a new
 * notifyprfinfodlg layout, so nothing is kept between clicks.
 */
package ext.recovery.updater;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

final class ScheduleInfoClickListener implements View.OnClickListener {
    final ScheduleSettings settings;

    ScheduleInfoClickListener(final ScheduleSettings scheduleSettings) {
        this.settings = scheduleSettings;
    }

    @Override
    public final void onClick(final View view) {
        final View dialogView = this.settings.getLayoutInflater().inflate(
                R.layout.notifyprfinfodlg, null);

        final TextView infoText1 = (TextView) dialogView
                .findViewById(R.id.pref_notification_dlg_schedule_settings_info1);
        final TextView infoText2 = (TextView) dialogView
                .findViewById(R.id.pref_notification_dlg_schedule_settings_info2);

        // The two text views are filled from raw resources schedule_info2 and schedule_info3, read
        // with the settings screen as context.
        infoText1.setText(UpdaterUtils.readRawResource(
                this.settings, R.raw.schedule_info2));
        infoText2.setText(UpdaterUtils.readRawResource(
                this.settings, R.raw.schedule_info3));

        final AlertDialog.Builder alertBuilder = new AlertDialog.Builder(
                this.settings);

        // The dialog is cancellable and has one OK button whose listener does nothing;
        // AlertDialog's own dismissal on click closes it.
        alertBuilder
                .setView(dialogView)
                .setCancelable(true)
                .setNeutralButton(this.settings.getString(R.string.dlg_ok),
                        new DialogDismissListener(this));

        final AlertDialog infoDialog = alertBuilder.create();

        infoDialog.show();
    }
}
