/*
 * After onNeutral it commits app_start_check_updates as false. commit writes synchronously, so the
 * value is stored before run returns.
 */
package ext.recovery.updater;

import android.content.SharedPreferences;

final class StartCheckDisableTask implements Runnable
{
    final RecoveryControl control;
    
    StartCheckDisableTask(RecoveryControl control2)
    {
        control = control2;
    }
    
    public final void run()
    {
        control.onNeutral();
        SharedPreferences.Editor prefsEditor = RecoveryControl.prefs.edit();
        prefsEditor.putBoolean("app_start_check_updates", false);
        prefsEditor.commit();
    }
}
