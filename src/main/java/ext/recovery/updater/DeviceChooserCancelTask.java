package ext.recovery.updater;

final class DeviceChooserCancelTask implements Runnable
{
    final DeviceChooserCancelListener parent;
    
    DeviceChooserCancelTask(DeviceChooserCancelListener listener)
    {
        parent = listener;
    }
    
    /**
     * Only resets to neutral.
     */
    public final void run()
    {
        parent.control.onNeutral();
    }
}
