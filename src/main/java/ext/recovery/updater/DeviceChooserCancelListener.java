package ext.recovery.updater;

import android.content.DialogInterface;

final class DeviceChooserCancelListener implements DialogInterface.OnClickListener
{
    final RecoveryControl control;
    
    DeviceChooserCancelListener(RecoveryControl control2)
    {
        control = control2;
    }
    
    /**
     * Cancelling the device chooser starts nothing itself. It only resets to neutral.
     */
    public final void onClick(DialogInterface dialog, int which)
    {
        new DeviceChooserCancelTask(this).run();
    }
}
