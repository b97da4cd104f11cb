package ext.recovery.updater;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.io.File;

/**
 * Handler of the download messages for the tools (toolbox, busybox) and the updater APK on the
 * control screen. A failed download is tried again, up to four times in all.
 */
final class DownloadMessageHandler extends Handler {

    /**
     * The parent activity; its progressDialog shows the download.
     */
    final RecoveryControl control;

    DownloadMessageHandler(RecoveryControl control) {
        super();
        this.control = control;
    }

    @Override
    public final void handleMessage(final Message msg) {
        switch (msg.what) {
            case R.string.message_connecting_started:
                this.control.dismissProgress();
                this.control.progressDialog = new ProgressDialog(this.control.activity);
                this.control.progressDialog.setTitle(this.control.getString(R.string.progress_dialog_title_connecting));
                this.control.progressDialog.setMessage(this.control.getString(
                        R.string.progress_dialog_message_prefix_connecting) + " " + msg.obj);
                this.control.progressDialog.setIndeterminate(true);
                this.control.progressDialog.setCancelable(false);
                this.control.progressDialog.show();
                break;

            // arg1 is the size in KB
            case R.string.message_download_started:
                this.control.dismissProgress();
                this.control.progressDialog = new ProgressDialog(this.control.activity);
                this.control.progressDialog.setTitle(this.control.getString(R.string.progress_dialog_title_downloading));
                this.control.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                this.control.progressDialog.setMax(msg.arg1);
                this.control.progressDialog.setCancelable(false);
                this.control.progressDialog.show();
                break;

            case R.string.message_update_progressbar:
                if (this.control.progressDialog != null) {
                    this.control.progressDialog.setProgress(msg.arg1);
                }
                break;

            // The APK goes to the system installer, which asks the user; the tools are copied to
            // where they are run, busybox is fetched next while it is missing, and a pending reboot
            // goes on once both are there.
            case R.string.message_download_complete:
                this.control.dismissProgress();
                RecoveryControl.retryCount = 0;
                if (RecoveryControl.downloadStarted) {
                    RecoveryControl.downloadStarted = false;
                    Intent install = new Intent(Intent.ACTION_VIEW);
                    install.setDataAndType(Uri.fromFile(new File(DeviceInfo.getRecoveryDir(), "4EXTUpdater.apk")),
                            "application/vnd.android.package-archive");
                    this.control.startActivity(install);
                } else {
                    SysInterface.hasRecoveryTools();
                    if (!DeviceInfo.isLocalBusyboxExists()) {
                        this.control.downloadTools();
                    } else if (RecoveryControl.rebootPending) {
                        this.control.rebootToRecovery();
                    }
                }
                break;

            case R.string.message_download_md5sum_notok:
                this.control.dismissProgress();
                RecoveryControl.retryCount = 0;
                RecoveryControl.downloadStarted = false;
                this.control.showErrorDialog(this.control.getString(R.string.message_download_md5sum_notok));
                break;

            // Retry: downloadTools itself stops at the fourth try with download_failed
            case R.string.message_error_connecting:
            case R.string.message_error_message_general:
                this.control.dismissProgress();
                if (msg.obj instanceof String) {
                    this.control.showToast((String) msg.obj, Toast.LENGTH_SHORT);
                }
                RecoveryControl.retryCount++;
                if (!RecoveryControl.downloadStarted) {
                    this.control.downloadTools();
                } else if (RecoveryControl.retryCount < 4) {
                    this.control.downloadUpdaterApk();
                } else {
                    RecoveryControl.retryCount = 0;
                    RecoveryControl.downloadStarted = false;
                    this.control.showErrorDialog(this.control.getString(R.string.download_failed));
                }
                break;

            default:
        }
    }
}
