package ext.recovery.updater;

import android.content.DialogInterface;

/**
 * When the power dialog is cancelled, which setCancelable(true) in PowerMenu allows, this calls
 * onNeutral() on the shared control, as the negative button does.
 */
final class PowerMenuCancelListener implements DialogInterface.OnCancelListener {

    final PowerMenu menu;

    PowerMenuCancelListener(PowerMenu menu) {
        this.menu = menu;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        PowerMenu.control.onNeutral();
    }
}
