package ext.recovery.updater;

import android.content.SharedPreferences;

final class AdvancedYesListener implements Runnable
{
    final RecoveryControl control;
    
    AdvancedYesListener(RecoveryControl control2)
    {
        control = control2;
    }
    
    /**
     * Advanced mode is turned on; the question itself was already marked as asked.
     */
    public final void run()
    {
        control.onNeutral();
        SharedPreferences.Editor prefsEditor = RecoveryControl.prefs.edit();
        prefsEditor.putBoolean("app_use_advanced_mode", true);
        prefsEditor.commit();
    }
}
