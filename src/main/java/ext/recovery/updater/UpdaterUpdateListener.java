package ext.recovery.updater;

final class UpdaterUpdateListener implements Runnable
{
    final RecoveryControl control;
    
    UpdaterUpdateListener(RecoveryControl control2)
    {
        control = control2;
    }
    
    /**
     * Yes to the updater update: the new APK is downloaded.
     */
    public final void run()
    {
        control.onNeutral();
        control.downloadUpdaterApk();
    }
}
