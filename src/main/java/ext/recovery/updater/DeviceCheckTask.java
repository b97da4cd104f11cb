/*
 * Decides the next step before an update check by testing, in order, that storage is mounted, that
 * a device is chosen, and that device data is ready and loaded. The first test that fails picks
 * the branch, so an unmounted card shows an error even when no device is selected.
 */
package ext.recovery.updater;

final class DeviceCheckTask implements Runnable
{
    final RecoveryControl control;
    
    DeviceCheckTask(RecoveryControl control2)
    {
        control = control2;
    }
    
    public final void run()
    {
        control.onNeutral();
        if (!DeviceInfo.isExternalStorageMounted())
            control.showErrorDialog(control.getString(R.string.control_sd_not_mounted));
        else if (DeviceInfo.getDeviceCodename() == null || !control.deviceInfo.isDeviceSelected())
            control.showDeviceChooser();
        else if (!RecoveryControl.dataPool.getDeviceInfo().isDataReady() || !RecoveryControl.dataPool.getDeviceInfo().isDataLoaded())
        {
            // Both data branches join the connect thread first; updateRequested is then true
            // before connectToInternet and false before checkDeviceAndOpen.
            RecoveryControl.joinConnectThread();
            RecoveryControl.updateRequested = true;
            control.connectToInternet();
        }
        else
        {
            RecoveryControl.joinConnectThread();
            RecoveryControl.updateRequested = false;
            control.checkDeviceAndOpen();
        }
    }
}
