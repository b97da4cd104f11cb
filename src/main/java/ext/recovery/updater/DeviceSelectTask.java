package ext.recovery.updater;

/**
 * Closing step for the device chooser: it calls onNeutral on the listener's control.
 */
final class DeviceSelectTask implements Runnable
{
    final DeviceSelectListener parent;
    
    DeviceSelectTask(DeviceSelectListener parent2)
    {
        parent = parent2;
    }
    
    public final void run()
    {
        parent.control.onNeutral();
    }
}
