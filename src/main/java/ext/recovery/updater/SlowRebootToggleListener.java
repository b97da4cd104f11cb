package ext.recovery.updater;

import android.content.SharedPreferences;
import android.view.View;

/**
 * Flips the "app_use_slow_reboot" preference on each click of the power menu's mode button and
 * relabels the button to match.
 */
final class SlowRebootToggleListener implements View.OnClickListener {

    final PowerMenu menu;

    SlowRebootToggleListener(PowerMenu menu) {
        this.menu = menu;
    }

    @Override
    public final void onClick(View view) {
        // This relies on PowerMenu.pool and PowerMenu.powerButton, which showPowerMenu() sets
        // before this listener is attached.
        SharedPreferences prefs = PowerMenu.pool.getPreferences();
        SharedPreferences.Editor editor = prefs.edit();

        // A missing key reads as false, so the first click turns slow reboot on.
        if (prefs.getBoolean("app_use_slow_reboot", false)) {
            editor.putBoolean("app_use_slow_reboot", false);
            editor.commit();
            PowerMenu.powerButton.setText(PowerMenu.pool.getString(R.string.power_mode_default));

        } else {
            editor.putBoolean("app_use_slow_reboot", true);
            editor.commit();
            PowerMenu.powerButton.setText(PowerMenu.pool.getString(R.string.power_mode_slow));
        }
    }
}
