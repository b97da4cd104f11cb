/*
 * After onNeutral it calls ensureExtracted and then checkEnvironment on the control, and starts
 * ScheduleSettings only after both return.
 */
package ext.recovery.updater;

import android.content.Intent;

final class ScheduleSettingsTask implements Runnable
{
    final RecoveryControl control;
    
    ScheduleSettingsTask(RecoveryControl control2)
    {
        control = control2;
    }
    
    public final void run()
    {
        control.onNeutral();
        control.ensureExtracted();
        control.checkEnvironment();
        Intent scheduleSettingsIntent = new Intent(control, ScheduleSettings.class);
        control.startActivity(scheduleSettingsIntent);
    }
}
