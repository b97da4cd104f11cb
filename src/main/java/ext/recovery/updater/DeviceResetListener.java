/*
 * Clears the device_selected flag with a synchronous commit and reopens the device chooser. The
 * stored devicename is left in place, so only the flag marks the choice as gone.
 */
package ext.recovery.updater;

import android.content.DialogInterface;
import android.content.SharedPreferences;

final class DeviceResetListener implements DialogInterface.OnClickListener
{
    final RecoveryControl control;
    
    DeviceResetListener(RecoveryControl control2)
    {
        control = control2;
    }
    
    public final void onClick(DialogInterface dialog, int id)
    {
        SharedPreferences.Editor prefsEditor = RecoveryControl.prefs.edit();
        prefsEditor.putBoolean("device_selected", false);
        prefsEditor.commit();
        control.showDeviceChooser();
    }
}
