package ext.recovery.updater;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

/**
 * <p>Title: UpdateCheckTask</p>
 * <p/>
 * <p>Description: This thread checks for updates in the background, sending
 * back interim messages, allowing the user to stop the thread.</p>
 */

final class UpdateCheckTask extends WorkerThread {

    /**
     * The parent activity.
     */
    final RecoveryControl control;

    /**
     * Instantiates a new update check task.
     *
     * @param control  the parent recovery control
     * @param handler  the handler for the update messages
     * @param activity the parent activity
     */
    public UpdateCheckTask(
            final RecoveryControl control,
            final Handler handler,
            final Activity activity) {
        super(handler, activity);
        this.control = control;
    }

    /*
      * (non-Javadoc)
      *
      * @see java.lang.Thread#run()
      */
    @Override
    public final void run() {
        int tries;

        // resultMessage keeps a copy of the last status sent, apart from the delayed fallback.
        this.pendingMessage = Message.obtain(this.handler,
                R.string.initializing);
        this.resultMessage = Message.obtain(this.pendingMessage);

        this.sendPendingMessage();

        // Offline ends the task right away, and no threadFinished is sent.
        if (!UpdaterUtils.isNetworkConnected(this.activity)) {
            this.pendingMessage = Message.obtain(this.handler,
                    R.string.message_error_connecting_offline);
            this.resultMessage = Message.obtain(this.pendingMessage);
            this.sendPendingMessage();
            return;
        }

        // This is a delayed fallback. The handler shows it only if device data is still not ready
        // and loaded when it arrives.
        this.pendingMessage = Message.obtain(this.handler,
                R.string.message_error_connecting);
        this.sendPendingMessageDelayed();

        final DeviceInfo device = RecoveryControl.dataPool.getDeviceInfo();

        // Detection runs up front only when device data or system info is missing.
        if ((!device.isDataReady()) || (!DeviceInfo.isSystemInfoLoaded())) {
            device.detectDevice();
        }

        // Attempt downloading the device data (up to 8 attempts)
        tries = 0;
        boolean downloaded;
        // At most 8 download attempts, with a 1 s pause after each failed one; an interrupt just
        // ends that pause early.
        do {
            tries++;
            downloaded = DeviceInfo.downloadDeviceData();
            if (downloaded) {
                break;
            }
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            } // end try/catch
        } while (!downloaded && tries < 8);
        // If no attempt succeeded, data cannot be processed. Too much error/warning
        // will be triggered by continuing.
        if (!downloaded) {
            // This failure path sends the error, on which the handler queues its own stop, and no
            // threadFinished follows.
            this.pendingMessage = Message.obtain(this.handler,
                    R.string.error_populatingDB);
            this.sendPendingMessage();
        } else {
            // Device data has been downloaded, let's populate system info if no
            // data previously loaded or if we haven't determined what device is
            // present.
            if (!DeviceInfo.isDeviceSelected()
                    || !DeviceInfo.isSystemInfoLoaded()) {
                // Detection runs when no device is selected or system info is missing. Otherwise
                // the known device's data is reloaded.
                device.detectDevice();

            } else {
                DeviceInfo.loadDeviceData();
            }

            // After the unsupported report, execution still continues into loading remote data.
            if (!DeviceInfo.isDeviceSelected()) {
                this.pendingMessage = Message.obtain(this.handler,
                        R.string.device_unsupp);
                this.resultMessage = Message.obtain(this.pendingMessage);
                this.sendPendingMessage();
            }

            // attempts to load remote data 7 additional times then proceeds (8
            // total)
            device.loadRemoteData();
            tries = 0;
            // One initial load plus up to 7 retries, 1 s apart: at most 8 calls and about 7 s of
            // sleeping.
            while (!DeviceInfo.isDataLoaded() && tries < 7) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } // end try/catch
                tries++;
                device.loadRemoteData();
            } // end while
            if (DeviceInfo.isDataLoaded()) {
                this.pendingMessage = Message.obtain(this.handler,
                        R.string.retrieving_data_finished);
                this.resultMessage = Message.obtain(this.pendingMessage);
                this.sendPendingMessage();

                // Send a message if an update is available, but do not notify
                // if data is not loaded

                int ngStatus = device.getUpdateStatus("ng");
                // Status values: 0 means no update, 2 means out of testing, and any other nonzero
                // value means an NG update.
                if (ngStatus != 0) {
                    if (ngStatus == 2) {
                        this.pendingMessage = Message.obtain(this.handler,
                                R.string.update_4ext_out_of_testing);
                    } else {
                        this.pendingMessage = Message.obtain(this.handler,
                                R.string.update_4ext_ng_available);
                    }
                    this.resultMessage = Message.obtain(this.pendingMessage);
                    this.sendPendingMessage();
                }
                int testingStatus = device.getUpdateStatus("testing");
                // A testing update is reported only when app_updates_check_repo is 0 (also the
                // default) and no NG update exists. With another setting, a testing update
                // produces no message at all.
                if (testingStatus != 0 &&
                        RecoveryControl.prefs.getInt("app_updates_check_repo", 0) == 0 &&
                        ngStatus == 0) {
                    this.pendingMessage = Message.obtain(this.handler,
                            R.string.update_4ext_testing_available);
                    this.resultMessage = Message.obtain(this.pendingMessage);
                    this.sendPendingMessage();
                }
                // Up to date requires both statuses to be 0, whatever the repository setting.
                if (ngStatus == 0 && testingStatus == 0) {
                    this.pendingMessage = Message.obtain(this.handler,
                            R.string.already_up_to_date);
                    this.resultMessage = Message.obtain(this.pendingMessage);
                    this.sendPendingMessage();
                }
                try {
                    // check for controller update availability.
                    String eval = String.valueOf(TrialManager.isWithinTrial());

                    String result;
                    if (null != eval) {
                        // The current version code is the fallback value. If it comes back, the
                        // greater-than test below fails and nothing is announced.
                        result = HttpUtils.fetchTextOrDefault("http://www.update-server.example/comm.php?apkversion=" +
                                UpdaterUtils.getVersionCode(RecoveryControl.dataPool) +
                                "&edi=" + control.getString(R.string.edition) + "&eval=" + eval, UpdaterUtils.getVersionCode(RecoveryControl.dataPool));
                    } else {
                        result = HttpUtils.fetchTextOrDefault("http://www.update-server.example/comm.php?apkversion=" +
                                UpdaterUtils.getVersionCode(RecoveryControl.dataPool) +
                                "&edi=" + control.getString(R.string.edition), UpdaterUtils.getVersionCode(RecoveryControl.dataPool));
                    }
                    // Only an all-digit reply is parsed. A reply too large for an int throws
                    // NumberFormatException, which lands in the catch below.
                    if (null != result && result.matches("[0-9]+") &&
                            Integer.parseInt(result)
                                    > Integer.parseInt((UpdaterUtils.getVersionCode(RecoveryControl.dataPool)))) {
                        // An edition containing "control" gets the controller message, which sets
                        // controllerUpdateAvailable; any other edition sets updaterUpdateAvailable.
                        if (control.getString(R.string.edition).contains("control")) {
                            pendingMessage = Message.obtain(handler,
                                    R.string.update_controller_available);
                        } else {
                            pendingMessage = Message.obtain(handler,
                                    R.string.update_updater_available);
                        }
                        this.resultMessage = Message.obtain(this.pendingMessage);
                        this.sendPendingMessage();
                    }
                    this.sleep(500);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // threadFinished is sent even when the version check threw, because the catch sits
                // above it.
                this.pendingMessage = Message.obtain(this.handler,
                        R.string.threadFinished);
                this.sendPendingMessage();
            } else {
                // Remote data never loaded: error then stop, with no threadFinished, so the
                // handler's follow-up actions do not run.
                this.pendingMessage = Message.obtain(this.handler,
                        R.string.error_populatingDB);
                this.sendPendingMessage();

                this.pendingMessage = Message.obtain(this.handler,
                        R.string.message_stop_thread);
                this.sendPendingMessage();
            }
        }
    }
}
