/*
 * Run at once by DeviceChooserCancelListener on a click; it reaches RecoveryControl through that
 * listener's control field.
 */
package ext.recovery.updater;

final class DeviceChooserCancelTask implements Runnable
{
    final DeviceChooserCancelListener parent;
    
    DeviceChooserCancelTask(DeviceChooserCancelListener parent2)
    {
        parent = parent2;
    }
    
    /**
     * Only resets to neutral.
     */
    public final void run()
    {
        parent.control.onNeutral();
    }
}
