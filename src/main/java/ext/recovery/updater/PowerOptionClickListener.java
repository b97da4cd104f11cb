package ext.recovery.updater;

import android.content.DialogInterface;
import android.widget.RadioButton;
import android.widget.RadioGroup;

/**
 * Turns the checked radio button into a reboot command string stored in PowerMenu.pendingAction
 * and then runs PowerActionRunner at once.
 */
final class PowerOptionClickListener implements DialogInterface.OnClickListener {

    final PowerMenu menu;
    /**
     * The group must have at least five RadioButton children, at indexes 0 to 4, or the lookups
     * below fail.
     */
    private final RadioGroup modeGroup;

    PowerOptionClickListener(PowerMenu menu, RadioGroup modeGroup) {
        this.menu = menu;
        this.modeGroup = modeGroup;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {

        // Each index is checked on its own; since a RadioGroup checks at most one button, at most
        // one assignment happens.
        if(((RadioButton) modeGroup.getChildAt(0)).isChecked()) {
            PowerMenu.pendingAction = "reboot_recovery";
        }

        if(((RadioButton) modeGroup.getChildAt(1)).isChecked()) {
            PowerMenu.pendingAction = "reboot_bootloader";
        }

        if(((RadioButton) modeGroup.getChildAt(2)).isChecked()) {
            PowerMenu.pendingAction = "reboot";
        }

        if(((RadioButton) modeGroup.getChildAt(3)).isChecked()) {
            PowerMenu.pendingAction = "reboot_hot";
        }

        // If no button is checked, pendingAction keeps its earlier value, which is null after
        // PowerMenu's constructor, and the runner then skips the reboot.
        if(((RadioButton) modeGroup.getChildAt(4)).isChecked()) {
            PowerMenu.pendingAction = "power_off";
        }
        new PowerActionRunner(this).run();
    }
}
