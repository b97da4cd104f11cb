package ext.recovery.updater;

final class DeviceDbMissingListener implements Runnable
{
    final RecoveryControl control;
    
    DeviceDbMissingListener(RecoveryControl control2)
    {
        control = control2;
    }
    
    /**
     * There is no device list yet: it is fetched from the server.
     */
    public final void run()
    {
        control.onNeutral();
        control.refreshDatabase();
    }
}
