package ext.recovery.updater;

final class DeviceSyncListener implements Runnable
{
    final RecoveryControl control;
    
    DeviceSyncListener(RecoveryControl control2)
    {
        control = control2;
    }
    
    /**
     * Yes to the sync: the data is fetched again and the device detected from it.
     */
    public final void run()
    {
        control.onNeutral();
        control.refreshDatabase();
    }
}
