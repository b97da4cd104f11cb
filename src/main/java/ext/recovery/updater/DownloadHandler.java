/*
 * Turns status messages from the download, checksum, unzip and flash steps into progress dialogs,
 * alerts and toasts on the owning activity, and drives download retries. Each msg.what is a string
 * resource id, and arg1 and obj carry a size, progress value, retry number or text. Most cases
 * either dismiss the activity's shared progressDialog and build a new one, or retitle the one
 * already shown. Cancellable dialogs post message_download_canceled back to this same handler,
 * which interrupts and awaits the download thread. The terminal cases (giving up after retries,
 * checksum or unzip errors, cancel, and either flash result) release the wake lock.
 */
package ext.recovery.updater;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

/**
 * Handler of download status messages.
 */
public final class DownloadHandler extends Handler {
  /**
   * Activity whose progressDialog field, dialog helpers and download starters the cases below use
   * without a null check.
   */
  final RepoTABActivity activity;
  /**
   * Text of the latest dialog; the downloading and connecting cases build message from a prefix, a
   * space and the file name or truncated text.
   */
  public String title = "";
  public String message = "";
  /**
   * Maximum for the horizontal bar, taken from arg1; the spinner cases also store arg1 here and
   * pass it as both progress and max.
   */
  public int progressMax = 0;
  public String fileName = "";
  /**
   * Last value from a progress-bar message, applied to whichever dialog is current.
   */
  public int progress = 0;
  /**
   * Posted back to this handler when a cancellable dialog is cancelled; a new one is obtained for
   * each such dialog.
   */
  public Message cancelMessage = null;
  /**
   * Retry number from the latest message_flashing (arg1); 0 means a first attempt.
   */
  public int flashRetry = 0;
  /**
   * 1 after the first message_flashing, then 2 on every later one, because any non-zero value is
   * reset to 1 before the increment.
   */
  public int flashCount = 0;

  public DownloadHandler(final RepoTABActivity activity) {
    this.activity = activity;
    this.progressMax = 0;
    this.title = "";
    this.message = "";
    this.fileName = "";
    this.progress = 0;
  }

  /**
   * Runs on the thread of the Looper this handler was bound to when it was constructed, so all the
   * dialog calls happen there. Every case returns, so none falls into the next, and unknown codes
   * reach default and are ignored.
   */
  @Override
  public final void handleMessage(final Message msg) {
    switch (msg.what) {
      // Connection error. This case and message_error_message_general share the static
      // retryCount counter, so both kinds of failure count toward the same limit.
      case R.string.message_error_connecting:
        // A toast appears only when obj is a String; a null or other obj gives no toast, but the
        // retry still happens.
        this.activity.dismissProgress();
        if (msg.obj != null && msg.obj instanceof String) {
          final String errorMessage = (String) msg.obj;
          this.activity.showToast(errorMessage);
        }
        // retryCount counts the retries already started. The first failure sees 0, shows "… 1",
        // bumps the count to 1 and calls startDownload(1); the fourth sees 3 and shows 4; the
        // fifth sees 4 and gives up.
        if (RepoTABActivity.retryCount < 4) {
          if (this.activity.progressDialog != null) {
            this.activity.dismissProgress();
          }
          // The retry spinner is built new each time, and its message names the attempt about to
          // run.
          this.activity.progressDialog = new ProgressDialog(
              this.activity.activityRef);
          this.activity.progressDialog.setTitle(this.activity.activityRef
              .getString(R.string.download_failed_retrying));
          this.activity.progressDialog
              .setMessage(this.activity.activityRef
                  .getString(R.string.download_retry_failed)
                  + " " + (RepoTABActivity.retryCount + 1));
          this.activity.progressDialog
              .setProgressStyle(ProgressDialog.STYLE_SPINNER);
          this.activity.progressDialog.setIndeterminate(true);
          // setCancelable is never called, so the spinner keeps the dialog default of being
          // cancellable; cancelling it posts message_download_canceled and stops the retried
          // download.
          this.cancelMessage = Message.obtain(this,
              R.string.message_download_canceled);
          this.activity.progressDialog.setCancelMessage(this.cancelMessage);
          this.activity.progressDialog.setCanceledOnTouchOutside(false);
          this.activity.progressDialog.show();
          // Incremented before the restart so the full download receives the new count.
          RepoTABActivity.retryCount++;
          // Retry mechanism
          if (RepoTABActivity.downloadingZipOnly) {
            // The zip-only path restarts without a count, while startDownload below gets the
            // updated one.
            this.activity.downloadZip();
          } else {
            this.activity.startDownload(RepoTABActivity.retryCount);
          }
        } else {
          // Stop after four failed retries
          RepoTABActivity.retryCount = 0;
          // This runs before downloadingZipOnly is cleared, so the flag stays set while the thread
          // is still being awaited.
          RepoTABActivity.awaitDownloadThread();
          RepoTABActivity.downloadingZipOnly = false;
          RepoTABActivity.unusedFlag = false;
          UpdaterUtils.releaseWakeLock();
        }
        return;
      case R.string.message_download_started:
        // Only a String obj (the file name) starts the bar, and arg1 is the total used as the
        // horizontal maximum; without a String obj the message is ignored.
        if (msg.obj != null && msg.obj instanceof String) {
          this.progressMax = msg.arg1;
          this.progressMax = msg.arg1;
          this.fileName = (String) msg.obj;
          this.title = this.activity.activityRef
              .getString(R.string.progress_dialog_title_downloading);
          this.message = this.activity.activityRef
              .getString(R.string.progress_dialog_message_prefix_downloading);
          this.message = this.message + " " + this.fileName;
          // Any earlier dialog is dismissed before the field is overwritten with the new bar.
          this.activity.dismissProgress();
          this.activity.progressDialog = new ProgressDialog(
              this.activity.activityRef);
          this.activity.progressDialog.setTitle(this.title);
          this.activity.progressDialog.setMessage(this.message);
          this.activity.progressDialog
              .setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
          this.activity.progressDialog.setProgress(0);
          this.activity.progressDialog.setMax(this.progressMax);
          this.cancelMessage = Message.obtain(this,
              R.string.message_download_canceled);
          this.activity.progressDialog.setCancelMessage(this.cancelMessage);
          // Unlike the spinner steps after it, this bar can be cancelled with the back key, which
          // posts cancelMessage; touches outside are ignored.
          this.activity.progressDialog.setCancelable(true);
          this.activity.progressDialog.setCanceledOnTouchOutside(false);
          this.activity.progressDialog.show();
        }
        return;
      // An existing dialog is reused and only retitled, and a new spinner is built only when none
      // exists. Progress and max both get arg1, but the indeterminate spinner does not show them.
      case R.string.message_download_uninstall_classic_theme:
        String themeUninstalltitle = this.activity
            .getString(R.string.message_download_uninstall_classic_theme);
        this.progressMax = msg.arg1;
        if (this.activity.progressDialog == null) {
          this.activity.dismissProgress();
          this.activity.progressDialog = new ProgressDialog(
              this.activity.activityRef);
        }
        this.activity.progressDialog.setTitle(themeUninstalltitle);
        this.activity.progressDialog.setProgress(this.progressMax);
        this.activity.progressDialog.setMax(this.progressMax);
        this.activity.progressDialog
            .setProgressStyle(ProgressDialog.STYLE_SPINNER);
        this.activity.progressDialog.setIndeterminate(true);
        // Not cancellable and given no cancel message, so the user cannot interrupt this step.
        this.activity.progressDialog.setCancelable(false);
        this.activity.progressDialog.setCanceledOnTouchOutside(false);
        this.activity.progressDialog.show();
        return;
      // Unlike the neighbouring steps, this one always replaces the current dialog with a new
      // spinner.
      case R.string.message_download_fixing_themeprop:
        String themeFixingTitle = this.activity
            .getString(R.string.message_download_fixing_themeprop);
        this.progressMax = msg.arg1;
        if (this.activity.progressDialog != null) {
          this.activity.dismissProgress();
        }
        this.activity.progressDialog = new ProgressDialog(
            this.activity.activityRef);
        this.activity.progressDialog.setTitle(themeFixingTitle);
        this.activity.progressDialog.setProgress(this.progressMax);
        this.activity.progressDialog.setMax(this.progressMax);
        this.activity.progressDialog
            .setProgressStyle(ProgressDialog.STYLE_SPINNER);
        this.activity.progressDialog.setIndeterminate(true);
        this.activity.progressDialog.setCancelable(false);
        this.activity.progressDialog.setCanceledOnTouchOutside(false);
        this.activity.progressDialog.show();
        return;
      // Same reuse rule as the uninstall step: an existing dialog is retitled, and one is built
      // only if none exists.
      case R.string.message_download_exporting_themeprop:
        String themePropertiesWriteTitle = this.activity
            .getString(R.string.message_download_exporting_themeprop);
        this.progressMax = msg.arg1;
        if (this.activity.progressDialog == null) {
          this.activity.dismissProgress();
          this.activity.progressDialog = new ProgressDialog(
              this.activity.activityRef);
        }
        this.activity.progressDialog.setTitle(themePropertiesWriteTitle);
        this.activity.progressDialog.setProgress(this.progressMax);
        this.activity.progressDialog.setMax(this.progressMax);
        this.activity.progressDialog
            .setProgressStyle(ProgressDialog.STYLE_SPINNER);
        this.activity.progressDialog.setIndeterminate(true);
        this.activity.progressDialog.setCancelable(false);
        this.activity.progressDialog.setCanceledOnTouchOutside(false);
        this.activity.progressDialog.show();
        return;
      // Same pattern again, titled from message_download_fixing_4extprop.
      case R.string.message_download_fixing_4extprop:
        String ext4fixTitle = this.activity
            .getString(R.string.message_download_fixing_4extprop);
        this.progressMax = msg.arg1;
        if (this.activity.progressDialog == null) {
          this.activity.dismissProgress();
          this.activity.progressDialog = new ProgressDialog(
              this.activity.activityRef);
        }
        this.activity.progressDialog.setTitle(ext4fixTitle);
        this.activity.progressDialog.setProgress(this.progressMax);
        this.activity.progressDialog.setMax(this.progressMax);
        this.activity.progressDialog
            .setProgressStyle(ProgressDialog.STYLE_SPINNER);
        this.activity.progressDialog.setIndeterminate(true);
        this.activity.progressDialog.setCancelable(false);
        this.activity.progressDialog.setCanceledOnTouchOutside(false);
        this.activity.progressDialog.show();
        return;
      // Only the title changes here (checking, then md5 ok). An existing dialog keeps its style and
      // maximum.
      case R.string.message_download_checking_md5:
      case R.string.message_download_md5sum_ok:
        // msg.what is itself the string id, so this one line gives the right title for both cases.
        this.title = this.activity
            .getString(msg.what);
        if (this.activity.progressDialog == null) {
          this.activity.dismissProgress();
          this.activity.progressDialog = new ProgressDialog(
              this.activity.activityRef);
        }
        this.activity.progressDialog.setTitle(this.title);
        this.activity.progressDialog.setIndeterminate(true);
        this.activity.progressDialog.setCancelable(false);
        this.activity.progressDialog.setCanceledOnTouchOutside(false);
        this.activity.progressDialog.show();
        return;
      // A checksum mismatch ends the flow with no retry: the dialog is dismissed, an alert is
      // shown and the wake lock is released.
      case R.string.message_download_md5sum_notok:
        if (this.activity.progressDialog != null) {
          this.activity.dismissProgress();
        }
        this.activity.showAlert(this.activity
            .getString(R.string.message_download_md5sum_notok));
        UpdaterUtils.releaseWakeLock();
        return;
      case R.string.message_connecting_started:
        // obj is the text appended to the connecting prefix; without a String obj nothing changes.
        if (msg.obj != null && msg.obj instanceof String) {
          String counter = (String) msg.obj;
          // Text over 16 characters is cut to its first 15 plus "...", so a 20-character name
          // becomes 18 characters, while a 16-character one is kept whole.
          if (counter.length() > 16) {
            counter = counter.substring(0, 15);
            counter = counter + "...";
          }
          this.title = this.activity
              .getString(R.string.progress_dialog_title_connecting);
          this.message = this.activity
              .getString(R.string.progress_dialog_message_prefix_connecting);
          this.message = this.message + " " + counter;
          if (this.activity.progressDialog != null) {
            this.activity.dismissProgress();
          }
          this.activity.progressDialog = new ProgressDialog(
              this.activity.activityRef);
          this.activity.progressDialog.setTitle(this.title);
          this.activity.progressDialog.setMessage(this.message);
          this.activity.progressDialog
              .setProgressStyle(ProgressDialog.STYLE_SPINNER);
          this.activity.progressDialog.setIndeterminate(true);
          // As with the retry spinner, the default cancellable setting stays, so the back key
          // posts message_download_canceled.
          this.cancelMessage = Message.obtain(this,
              R.string.message_download_canceled);
          this.activity.progressDialog.setCancelMessage(this.cancelMessage);
          this.activity.progressDialog.setCanceledOnTouchOutside(false);
          this.activity.progressDialog.show();
        }
        return;
      // The decompress and unzip-check steps reuse an existing dialog, retitle it and set it to a
      // determinate, non-cancellable spinner.
      case R.string.message_decompressing:
        this.title = this.activity
            .getString(R.string.message_decompressing);
        if (this.activity.progressDialog == null) {
          this.activity.dismissProgress();
          this.activity.progressDialog = new ProgressDialog(
              this.activity.activityRef);
        }
        this.activity.progressDialog.setTitle(this.title);
        this.activity.progressDialog
            .setProgressStyle(ProgressDialog.STYLE_SPINNER);
        this.activity.progressDialog.setIndeterminate(false);
        this.activity.progressDialog.setCancelable(false);
        this.activity.progressDialog.setCanceledOnTouchOutside(false);
        this.activity.progressDialog.show();
        return;
      case R.string.message_unzipMd5Check:
        this.title = this.activity
            .getString(R.string.message_unzipMd5Check);
        if (this.activity.progressDialog == null) {
          this.activity.dismissProgress();
          this.activity.progressDialog = new ProgressDialog(
              this.activity.activityRef);
        }
        this.activity.progressDialog.setTitle(this.title);
        this.activity.progressDialog
            .setProgressStyle(ProgressDialog.STYLE_SPINNER);
        this.activity.progressDialog.setIndeterminate(false);
        this.activity.progressDialog.setCancelable(false);
        this.activity.progressDialog.setCanceledOnTouchOutside(false);
        this.activity.progressDialog.show();
        return;
      // Unzip checksum failure ends the same way as a download checksum failure.
      case R.string.message_unzipMd5NotOk:
        if (this.activity.progressDialog != null) {
          this.activity.dismissProgress();
        }
        this.activity.showAlert(this.activity
            .getString(R.string.message_unzipMd5NotOk));
        UpdaterUtils.releaseWakeLock();
        return;
      // arg1 is the flash retry number. On a first attempt (0), any existing dialog is replaced by
      // a new one; on a retry, the current dialog is kept and only its text changes, and one is
      // created only if none exists.
      case R.string.message_flashing:
        this.flashRetry = msg.arg1;
        if (this.flashCount != 0) {
          this.flashCount = 1;
        }
        this.flashCount++;
        this.title = this.activity
            .getString(R.string.message_flashing);
        if ((this.activity.progressDialog != null) && (this.flashRetry == 0)) {
          this.activity.dismissProgress();
          this.activity.progressDialog = new ProgressDialog(
              this.activity.activityRef);
        } else if (this.activity.progressDialog == null) {
          this.activity.progressDialog = new ProgressDialog(
              this.activity.activityRef);
        }
        this.activity.progressDialog.setTitle(this.title);
        // Retry 0 shows the please-wait text; retry 2 shows the retry-failed text followed by "
        // 2".
        if (this.flashRetry == 0) {
          this.activity.progressDialog.setMessage(this.activity
              .getString(R.string.dlg_please_wait));
        } else {
          this.activity.progressDialog
              .setMessage(this.activity
                  .getString(R.string.download_retry_failed)
                  + " " + this.flashRetry);
        }
        this.activity.progressDialog.setIndeterminate(true);
        this.activity.progressDialog.setCancelable(false);
        this.activity.progressDialog.setCanceledOnTouchOutside(false);
        this.activity.progressDialog.show();
        return;
      // The selected version and build are saved first, and retryCount is reset for the next
      // download; then the flash is finished and the list reloaded.
      case R.string.message_flashOk:
        if (this.activity.progressDialog != null) {
          this.activity.dismissProgress();
        }
        this.activity.activityRef.saveSelection(RepoTABActivity.selectedVersion, RepoTABActivity.selectedBuild);
        RepoTABActivity.retryCount = 0;
        UpdaterUtils.releaseWakeLock();
        this.activity.finishFlash(true);
        this.activity.reloadItems();
        return;
      // Flash failure dialog. It cannot be cancelled, so its single neutral button, handled by
      // FlashFailedClickListener, is the only way out.
      case R.string.message_flashNotOk:
        if (this.activity.progressDialog != null) {
          this.activity.dismissProgress();
        }

        final LayoutInflater factory = this.activity.getLayoutInflater();
        final View flashFailedLayout = factory.inflate(R.layout.flashfaildlg,
            null);

        final TextView flashFailInfo1 = (TextView) flashFailedLayout
            .findViewById(R.id.flashFailInfo1Txt);

        // Devices where isSystemExt is false get dlg_flashfailed_info_mtd in place of the layout's
        // own text.
        if (!SysInterface.isSystemExt()) {
          flashFailInfo1.setText(R.string.dlg_flashfailed_info_mtd);
        }

        final AlertDialog.Builder aBuilder = new AlertDialog.Builder(this.activity.activityRef);
        aBuilder.setView(flashFailedLayout);

        aBuilder
            .setCancelable(false)
            .setNeutralButton(this.activity.getString(R.string.no),
                new FlashFailedClickListener(this));

        // Stored in the static activeDialog field, as the zip-complete dialog is; the wake lock is
        // released while this dialog waits for its button.
        RepoTABActivity.activeDialog = aBuilder.create();
        RepoTABActivity.activeDialog.show();
        UpdaterUtils.releaseWakeLock();
        return;
      // While a zip-only download is in progress, a message dialog appends obj to the text (nothing
      // if obj is not a String) and runs dismissAction on close. Otherwise a non-cancellable
      // spinner is shown.
      case R.string.message_download_complete:
        if (RepoTABActivity.downloadingZipOnly) {
          String str1 = "";
          if (msg.obj != null && msg.obj instanceof String) {
            str1 = msg.obj.toString();
          }
          // The close action is read from dialogDismissTask before the progress dialog is
          // dismissed, then handed to the message dialog.
          final Runnable dismissAction = RepoTABActivity.dialogDismissTask;
          this.activity.dismissProgress();
          RepoTABActivity.activeDialog = DialogHelper.createMessageDialog(
              this.activity.getParent(),
              this.activity
                  .getString(R.string.flash_download_complete)
                  + " " + str1, dismissAction);
          RepoTABActivity.activeDialog.show();

        } else {
          // For a full download, the current dialog is replaced by a non-cancellable spinner
          // titled download complete.
          String title = this.activity
              .getString(R.string.message_download_complete);
          this.progressMax = msg.arg1;
          if (this.activity.progressDialog != null) {
            this.activity.dismissProgress();
          }
          this.activity.progressDialog = new ProgressDialog(
              this.activity.activityRef);
          this.activity.progressDialog.setTitle(title);
          this.activity.progressDialog.setProgress(this.progressMax);
          this.activity.progressDialog.setMax(this.progressMax);
          this.activity.progressDialog
              .setProgressStyle(ProgressDialog.STYLE_SPINNER);
          this.activity.progressDialog.setIndeterminate(true);
          this.activity.progressDialog.setCancelable(false);
          this.activity.progressDialog.setCanceledOnTouchOutside(false);
          this.activity.progressDialog.show();
        }
        return;
      case R.string.message_download_canceled:
        // The static thread is read once into a local, so the null check and the interrupt use the
        // same thread; awaitDownloadThread then waits for it before the UI is reset and the wake
        // lock released.
        final Thread downloadThread = RepoTABActivity.downloadThread;
        if (downloadThread != null) {
          downloadThread.interrupt();
        }
        RepoTABActivity.awaitDownloadThread();
        RepoTABActivity.unusedFlag = false;
        this.activity.dismissProgress();
        this.activity.showToast(this.activity
            .getString(R.string.message_download_canceled));
        UpdaterUtils.releaseWakeLock();
        return;
      // Unzip failure shows an alert and releases the wake lock, with no retry.
      case R.string.message_decompressError:
        if (this.activity.progressDialog != null) {
          this.activity.dismissProgress();
        }
        this.activity.showAlert(this.activity
            .getString(R.string.message_decompressError));
        UpdaterUtils.releaseWakeLock();
        return;
      // Both message kinds carry the current progress in arg1. If no dialog exists yet and obj
      // names a file, a horizontal bar is built first with its maximum set to that same arg1; the
      // progress is then applied to whichever dialog is current.
      case R.string.message_downloading_flash_image:
      case R.string.message_update_progressbar:
        this.progress = msg.arg1;
        if (this.activity.activityRef.progressDialog == null
            && msg.obj != null && msg.obj instanceof String) {
          this.progressMax = msg.arg1;
          this.fileName = (String) msg.obj;
          this.title = this.activity.activityRef
              .getString(R.string.progress_dialog_title_downloading);
          this.message = this.activity.activityRef
              .getString(R.string.progress_dialog_message_prefix_downloading);
          this.message = this.message + " " + this.fileName;
          this.activity.activityRef.progressDialog = new ProgressDialog(
              this.activity.activityRef);
          this.activity.activityRef.progressDialog.setTitle(this.title);
          this.activity.activityRef.progressDialog.setMessage(this.message);
          this.activity.activityRef.progressDialog
              .setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
          this.activity.activityRef.progressDialog.setProgress(0);
          this.activity.activityRef.progressDialog.setMax(this.progressMax);
          this.cancelMessage = Message.obtain(this,
              R.string.message_download_canceled);
          this.activity.activityRef.progressDialog
              .setCancelMessage(this.cancelMessage);
          this.activity.activityRef.progressDialog.setCancelable(true);
          this.activity.progressDialog.setCanceledOnTouchOutside(false);
          this.activity.activityRef.progressDialog.show();
        }
        if (this.activity.activityRef.progressDialog != null) {
          this.activity.activityRef.progressDialog.setProgress(this.progress);
        }
        return;
      // Same retry logic as message_error_connecting, sharing retryCount: for example, two
      // connection errors followed by a general error reach retry 3.
      case R.string.message_error_message_general:
        this.activity.dismissProgress();
        if (msg.obj != null && msg.obj instanceof String) {
          final String errorMessage = (String) msg.obj;
          this.activity.showToast(errorMessage);
        }
        if (RepoTABActivity.retryCount < 4) {
          if (this.activity.progressDialog != null) {
            this.activity.dismissProgress();
          }
          this.activity.progressDialog = new ProgressDialog(
              this.activity.activityRef);
          this.activity.progressDialog.setTitle(this.activity.activityRef
              .getString(R.string.download_failed_retrying));
          this.activity.progressDialog
              .setMessage(this.activity.activityRef
                  .getString(R.string.download_retry_failed)
                  + " " + (RepoTABActivity.retryCount + 1));
          this.activity.progressDialog
              .setProgressStyle(ProgressDialog.STYLE_SPINNER);
          this.activity.progressDialog.setIndeterminate(true);
          this.cancelMessage = Message.obtain(this,
              R.string.message_download_canceled);
          this.activity.progressDialog.setCancelMessage(this.cancelMessage);
          this.activity.progressDialog.setCanceledOnTouchOutside(false);
          this.activity.progressDialog.show();
          RepoTABActivity.retryCount++;
          // Retry mechanism
          if (RepoTABActivity.downloadingZipOnly) {
            this.activity.downloadZip();
          } else {
            this.activity.startDownload(RepoTABActivity.retryCount);
          }
        } else {
          // Stop after four failed retries
          RepoTABActivity.retryCount = 0;
          // Awaited before the zip-only flag is cleared, as in the connecting case.
          RepoTABActivity.awaitDownloadThread();
          RepoTABActivity.downloadingZipOnly = false;
          RepoTABActivity.unusedFlag = false;
          UpdaterUtils.releaseWakeLock();
        }
        return;
      default:
    }
  }
}
