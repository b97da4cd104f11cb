/*
 * Turns status messages from background worker threads into UI steps on the parent
 * RecoveryControl: progress dialogs, toasts, update prompts and follow-up screens. The what field
 * of each message is a string resource id, and most cases show that same string. The
 * update-available messages only set static flags on RecoveryControl. The threadFinished case
 * reads those flags, together with the device data state and the control's autoStarted and
 * recoveryLaunched fields, to pick at most one next screen.
 */
package ext.recovery.updater;

import android.app.ProgressDialog;
import android.os.Message;
import android.widget.Toast;

/**
 * <p>Title: ControlMessageHandler</p>
 * <p/>
 * <p>Description: The ControlMessageHandler is a message handler for the
 * RecoveryControl activity. It reacts to the status messages sent by the
 * running threads, depending on the status from the thread and the current
 * state of the application.</p>
 */
final class ControlMessageHandler extends StoppableHandler {

    /**
     * The parent activity.
     */
    final RecoveryControl control;

    /**
     * Instantiates a new recovery message handler.
     *
     * @param control the parent recovery control
     */
    ControlMessageHandler(
            final RecoveryControl control) {
        super();
        this.control = control;
    }

    /*
      * (non-Javadoc)
      *
      * @see android.os.Handler#handleMessage(android.os.Message)
      */
    @Override
    public final void handleMessage(final Message msg) {

        if (this.handleStop(msg)) {
            return;
        }

        switch (msg.what) {

            case R.string.retrieving_data_finished:
                this.control.dismissProgress();
                break;

            case R.string.threadFinished:

                this.sendStop();
                RecoveryControl.joinConnectThread();

                boolean newsShown = this.control.showNews();
                // Because && binds tighter than ||, this reads !newsShown &&
                // (updaterUpdateAvailable || controllerUpdateAvailable), so a pending app update
                // wins over every other follow-up; once news has been shown, no branch here acts.
                if (!newsShown && RecoveryControl.updaterUpdateAvailable || !newsShown
                        && RecoveryControl.controllerUpdateAvailable) {
                    this.control.showUpdateAvailable();
                }

                else {
                    // The follow-ups are tried in order: requested update, then auto start, then
                    // launched recovery. The first flag that is set takes the branch even if its
                    // data check fails, so with updateRequested true and data not loaded nothing
                    // opens and autoStarted is never checked.
                    if (!newsShown && RecoveryControl.updateRequested) {
                        if (RecoveryControl.dataPool.getDeviceInfo().isDataReady()
                                && RecoveryControl.dataPool.getDeviceInfo().isDataLoaded()) {
                            // The request is cleared only when the device check is reached, so it
                            // stays set while the data is not ready.
                            RecoveryControl.updateRequested = false;
                            this.control.checkDeviceAndOpen();
                        }
                    } else if (!newsShown && this.control.autoStarted) {
                        if (RecoveryControl.dataPool.getDeviceInfo().isDataReady()
                                && RecoveryControl.dataPool.getDeviceInfo().isDataLoaded()) {
                            this.control.launchAutoUpdate();
                            this.control.openThemes();
                        }
                    } else if (!newsShown && this.control.recoveryLaunched) {
                        if (RecoveryControl.dataPool.getDeviceInfo().isDataReady()
                                && RecoveryControl.dataPool.getDeviceInfo().isDataLoaded()) {
                            this.control.buildActions();
                            this.control.buildMenu();
                        }
                    }
                }
                break;

            case R.string.message_error_connecting:
                this.control.dismissProgress();
                // UpdateCheckTask posts this with sendPendingMessageDelayed before downloading, so
                // it can arrive after the data has loaded; the toast is kept back in that case,
                // while the dismiss and the join happen either way.
                if (!(RecoveryControl.dataPool.getDeviceInfo().isDataReady()
                        && RecoveryControl.dataPool.getDeviceInfo().isDataLoaded())) {
                    String msgError = this.control
                            .getString(R.string.message_error_connecting);
                    this.control.showToast(msgError, Toast.LENGTH_SHORT);
                }
                RecoveryControl.joinConnectThread();
                break;

            case R.string.message_error_connecting_offline:
                this.control.dismissProgress();
                String errorConnectingOffline = this.control
                        .getString(R.string.message_error_connecting_offline);
                this.control.showShortToast(errorConnectingOffline);
                RecoveryControl.joinConnectThread();
                break;

            case R.string.initializing:
                //
                // Beginning update tasks
                //

                final String initializing = this.control
                        .getString(R.string.initializing);

                // A dialog left from an earlier run is dismissed first, so the new one does not
                // sit on top of it.
                if (this.control.progressDialog != null) {
                    this.control.dismissProgress();
                }

                this.control.progressDialog = new ProgressDialog(this.control.activity);
                this.control.progressDialog.setTitle(initializing);
                // The back key can cancel the dialog, but a touch outside it does not.
                this.control.progressDialog.setCancelable(true);
                this.control.progressDialog.setCanceledOnTouchOutside(false);
                this.control.progressDialog
                        .setMessage(this.control.getString(R.string.retrieving_data));

                this.control.progressDialog.show();
                break;
            // UpdateCheckTask sends this for a non-zero ng status other than 2; a status of 2
            // sends update_4ext_out_of_testing instead.
            case R.string.update_4ext_ng_available:
                //
                // Updates available
                //
                this.control.dismissProgress();
                String ngUpdateText = this.control.getString(R.string.update_4ext_ng_available);
                this.control.showToast(ngUpdateText, Toast.LENGTH_LONG);
                break;
            // Sent only when the ng status is 0 and app_updates_check_repo is 0, so it never comes
            // together with an ng update.
            case R.string.update_4ext_testing_available:
                //
                // Testing update available
                //
                this.control.dismissProgress();
                String testingUpdateText = this.control.getString(R.string.update_4ext_testing_available);
                this.control.showToast(testingUpdateText, Toast.LENGTH_LONG);

                break;
            case R.string.update_4ext_available:
                //
                // Updates available
                //
                this.control.dismissProgress();
                String updateText = this.control.getString(R.string.update_4ext_available);
                this.control.showToast(updateText, Toast.LENGTH_LONG);
                break;
            case R.string.update_4ext_out_of_testing:
                //
                // Updates available (out of testing)
                //
                this.control.dismissProgress();
                String outOfTestingText = this.control.getString(R.string.update_4ext_out_of_testing);
                this.control.showToast(outOfTestingText, Toast.LENGTH_LONG);
                break;

            case R.string.already_up_to_date:
                this.control.dismissProgress();
                String alreadyUpToDate = this.control.getString(R.string.already_up_to_date);
                this.control.showToast(alreadyUpToDate, Toast.LENGTH_LONG);
                break;

            // UpdateCheckTask sends no threadFinished after this error, so the connect thread is
            // joined here.
            case R.string.error_populatingDB:
                this.control.dismissProgress();
                String errorPopulatingDb = this.control.getString(R.string.error_populatingDB);
                this.control.showToast(errorPopulatingDb, Toast.LENGTH_LONG);
                RecoveryControl.joinConnectThread();
                break;

            // Unlike threadFinished, this stops the handler without joining the connect thread.
            case R.string.device_unsupp:
                this.sendStop();
                this.control.openUnsupportedDialog();
                break;

            // Only records the flag for the threadFinished case. UpdateCheckTask sends this for
            // editions without control in their name and update_controller_available for the rest.
            case R.string.update_updater_available:

                //
                // Updater update available
                //

                RecoveryControl.updaterUpdateAvailable = true;
                break;

            case R.string.update_controller_available:

                //
                // Controller update available
                //

                RecoveryControl.controllerUpdateAvailable = true;
                break;

            // The reboot runs only if one was requested beforehand.
            case R.string.message_download_complete:

                //
                // Download finished
                //

                if (RecoveryControl.rebootPending) {
                    this.control.rebootToRecovery();
                }
                break;

            default:
        }
    }
}
