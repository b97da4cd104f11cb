package ext.recovery.updater;

final class DeviceDbMissingListener implements Runnable
{
    final RecoveryControl control;
    
    DeviceDbMissingListener(RecoveryControl recoveryControl)
    {
        control = recoveryControl;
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
