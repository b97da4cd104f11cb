/*
 * Applies the device picked in the chooser dialog. It finds the first checked radio button and
 * takes the device name at the same index in the list. It sets the device, commits device_selected
 * and devicename, sets updateRequested and refreshes the database. Whether or not a button was
 * checked, it then runs DeviceSelectTask to call onNeutral.
 */
package ext.recovery.updater;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.ArrayList;

final class DeviceSelectListener implements DialogInterface.OnClickListener
{
    final RecoveryControl control;
    private final View view;
    /**
     * Device names in the same order as the buttons in radioGroup1; index count is used in both.
     */
    private final ArrayList devices;
    
    DeviceSelectListener(RecoveryControl control2, View v, ArrayList arList)
    {
        control = control2;
        view = v;
        devices = arList;
    }
    
    public final void onClick(DialogInterface dialog, int id)
    {
        boolean bailout = false;
        RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.radioGroup1);
        for (int count = 0; count < radioGroup.getChildCount(); count++)
        {
            // Each child is cast to RadioButton, so the group must hold nothing else.
            if (((RadioButton) radioGroup.getChildAt(count)).isChecked())
            {
                control.deviceInfo.setDevice((String) devices.get(count));
                SharedPreferences.Editor prefsEditor = RecoveryControl.prefs.edit();
                prefsEditor.putBoolean("device_selected", true);
                prefsEditor.putString("devicename", (String) devices.get(count));
                prefsEditor.commit();
                RecoveryControl.updateRequested = true;
                control.refreshDatabase();
                bailout = true;
            }
            // Stops at the first checked button. With none checked, nothing is saved and the
            // device is left as it was.
            if (bailout)
                break;
        }
        // Runs on every click, after any save, so onNeutral always comes last.
        new DeviceSelectTask(this).run();
    }
}
