package ext.recovery.updater;

import android.content.DialogInterface;

final class DeviceChooserCancelListener implements DialogInterface.OnClickListener
{
    final RecoveryControl control;
    
    DeviceChooserCancelListener(RecoveryControl recoveryControl)
    {
        control = recoveryControl;
    }
    
    /**
     * Cancelling the device chooser starts nothing itself. It only resets to neutral.
     */
    public final void onClick(DialogInterface dialog, int which)
    {
        new DeviceChooserCancelTask(this).run();
    }
}
