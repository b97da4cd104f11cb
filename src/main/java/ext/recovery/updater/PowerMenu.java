/*
 * Builds and shows the reboot dialog and keeps its state in static fields that its listeners read
 * and write. The constructor sets the activity, which must be a RecoveryControl, and its
 * application, which must be a DataPool, and clears any pending action. It must therefore run
 * before showPowerMenu() or any listener. showPowerMenu() inflates the layout, labels the
 * reboot-speed button from preferences, and wires the listeners. The positive button stores the
 * selected action and reboots, while the negative button and cancel only call onNeutral(). A
 * one-time warning follows on first use.
 */
package ext.recovery.updater;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

public final class PowerMenu {

    /**
     * control, pool and powerButton are shared with SlowRebootToggleListener, PowerActionRunner
     * and the dismiss and cancel listeners, and each new PowerMenu overwrites them.
     */
    static RecoveryControl control = null;
    static DataPool pool = null;
    static Button powerButton;
    /**
     * pendingAction holds the reboot command chosen on submit; it stays null until
     * PowerOptionClickListener sets it.
     */
    static String pendingAction = null;
    private static TextView modeText = null;

    public PowerMenu(Activity activity) {
        control = (RecoveryControl) activity;
        pool = ((DataPool) activity.getApplication());
        pendingAction = null;
    }

	public final void showPowerMenu() {
        UpdaterUtils.applyActivityLanguage(control);
        View dialogView = control.getLayoutInflater().inflate(R.layout.powermenu, null);
        SharedPreferences prefs = pool.getPreferences();
        modeText = (TextView) dialogView.findViewById(R.id.PowerCurrentMode);
        powerButton = (Button) dialogView.findViewById(R.id.PowerSwitchBtn);

        // The button label follows "app_use_slow_reboot", defaulting to false, just as
        // SlowRebootToggleListener sets it after each toggle.
        if (prefs.getBoolean("app_use_slow_reboot", false)) {
            powerButton.setText(pool.getString(R.string.power_mode_slow));
        } else {
            powerButton.setText(pool.getString(R.string.power_mode_default));
        }

        powerButton.setOnClickListener(new SlowRebootToggleListener(this));
        RadioGroup radioGroup = (RadioGroup) dialogView.findViewById(R.id.power_radioGroup1);
        RadioButton radioButton1 = (RadioButton) radioGroup.getChildAt(0);
        // The first radio option starts checked, so a submit with no change selects
        // "reboot_recovery".
        radioButton1.setChecked(true);

        AlertDialog.Builder builder = new AlertDialog.Builder(control);
        builder.setView(dialogView)
                .setOnCancelListener(new PowerMenuCancelListener(this))
                .setCancelable(true)
                .setPositiveButton(control.getString(R.string.control_power_submit),
                        new PowerOptionClickListener(this, radioGroup))
                .setNegativeButton(control.getString(R.string.dlg_cancel), new DismissClickListener(this));

        Display display = ((WindowManager) control.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        RecoveryControl.dialog = builder.create();

        // The dialog fills nearly the whole display; on a 480x800 screen it is set to 460 by 795.
        RecoveryControl.dialog.getWindow().setLayout(display.getWidth() - 20, display.getHeight() - 5);
        RecoveryControl.dialog.show();
        RecoveryControl.dialog.getWindow().setLayout(display.getWidth() - 20, display.getHeight() - 5);
        // "power_warning" is stored before the warning is shown, so the warning appears only on
        // the first opening for a given preference store.
        if (!prefs.getBoolean("power_warning", false)) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("power_warning", true);
            editor.commit();
            control.showErrorDialog(control.getString(R.string.power_warning));
        }

    }
}
