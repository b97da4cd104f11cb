/*
 * Positive button of the internet prompt. It starts a fresh UpdateCheckTask thread, which gets a
 * ControlMessageHandler bound to the control, and stores it in the static connectThread.
 */
package ext.recovery.updater;

import android.content.DialogInterface;
import android.content.SharedPreferences;

final class InternetPromptListener implements DialogInterface.OnClickListener
{
    final RecoveryControl control;
    private final boolean[] checked;
    
    InternetPromptListener(RecoveryControl control2, boolean[] array)
    {
        control = control2;
        checked = array;
    }
    
    public final void onClick(DialogInterface dialog, int which)
    {
        // Only the first checkbox is read; when it is ticked, app_ask_internet is committed as
        // false.
        if (checked[0])
        {
            SharedPreferences.Editor prefsEditor = RecoveryControl.prefs.edit();
            prefsEditor.putBoolean("app_ask_internet", false);
            prefsEditor.commit();
        }
        // Replaces whatever connectThread held before; the earlier thread is not joined here.
        RecoveryControl.connectThread = new UpdateCheckTask(control, new ControlMessageHandler(control), control.activity);
        RecoveryControl.connectThread.start();
    }
}
