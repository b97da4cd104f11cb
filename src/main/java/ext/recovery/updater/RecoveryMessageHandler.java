/*
 * Turns progress messages from background download, check, decompress and flash work into progress
 * dialogs on the recovery screen. handleMessage switches on msg.what, which holds a string
 * resource id. Most cases dismiss the screen's current progressDialog and put a new one, built on
 * ownerActivity, in its place. Download cases record the file name and size in this handler's
 * fields, and the cancellable dialogs carry a cancel message that comes back to this same handler.
 * Result cases close the dialog and then report success, failure or an alert, and any unknown code
 * closes the dialog and stops the flash thread.
 */
package ext.recovery.updater;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;

final class RecoveryMessageHandler extends Handler {
	final Recovery owner;
	public RecoveryMessageHandler(Recovery owner) {
		super();
		this.owner = owner;
		total = 0;
		title = "";
		message = "";
		fileName = "";
		lastProgress = 0;
	}

	/*
     * messaging
     */

	public String title = "";
	/**
	 * Title and message hold the text built for the latest connecting or download dialog and
	 * persist between messages.
	 */
	public String message = "";
	/**
	 * Size taken from msg.arg1 by the download start, flash-image download and download complete
	 * cases; on download start it becomes the bar's maximum.
	 */
	public int total = 0;
	public String fileName = "";
	/**
	 * Latest progress from a flash-image download message, applied to the current dialog whenever
	 * one exists.
	 */
	public int lastProgress = 0;
	/**
	 * Rebuilt each time a cancellable dialog is made, so only the newest dialog holds a live
	 * cancel message.
	 */
	public Message cancelMessage = null;

	/* (non-Javadoc)
         * @see android.os.Handler#handleMessage(android.os.Message)
         */
	@Override
	public final void handleMessage(Message msg) {
		// Runs before every string lookup below, so those lookups see whatever language setting it
		// applies.
		UpdaterUtils.applyActivityLanguage(owner);
		switch (msg.what) {
			case R.string.message_connecting_started:
				// Only a String payload, the file name, builds a dialog; any other payload leaves
				// the current dialog unchanged.
				if (msg.obj != null && msg.obj instanceof String) {
					String fn = (String) msg.obj;
					// Names longer than 16 characters are cut to their first 15 plus "...": a
					// 20-character name becomes 18 characters, while a 16-character name stays
					// whole.
					if (fn.length() > 16) {
						fn = fn.substring(0, 15) + "...";
					}
					title = owner.getString(R.string.progress_dialog_title_connecting);
					message = owner.getString(R.string.progress_dialog_message_prefix_connecting);
					message += " " + fn;
					if (owner.progressDialog != null) {
						owner.dismissProgress();
					}
					owner.progressDialog = new ProgressDialog(owner.ownerActivity);
					owner.progressDialog.setTitle(title);
					owner.progressDialog.setMessage(message);
					owner.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					owner.progressDialog.setIndeterminate(true);
					// Cancelling posts message_download_canceled back to this handler; no case
					// matches that code, so it reaches the default branch, which closes the dialog
					// and stops the flash thread.
					cancelMessage = Message.obtain(this, R.string.message_download_canceled);
					owner.progressDialog.setCancelMessage(cancelMessage);
					owner.progressDialog.setCanceledOnTouchOutside(false);
					owner.progressDialog.show();
				}
				break;
			case R.string.message_download_started:
				if (msg.obj != null && msg.obj instanceof String) {
					// arg1 carries the total size, and the horizontal bar runs from 0 up to it.
					total = msg.arg1;
					fileName = (String) msg.obj;
					title = owner.ownerActivity.getString(R.string.progress_dialog_title_downloading);
					message = owner.ownerActivity.getString(R.string.progress_dialog_message_prefix_downloading);
					message += " " + fileName;
					owner.dismissProgress();
					owner.progressDialog = new ProgressDialog(owner.ownerActivity);
					owner.progressDialog.setTitle(title);
					owner.progressDialog.setMessage(message);
					owner.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					owner.progressDialog.setProgress(0);
					owner.progressDialog.setMax(total);
					cancelMessage = Message.obtain(this, R.string.message_download_canceled);
					owner.progressDialog.setCancelMessage(cancelMessage);
					owner.progressDialog.setCancelable(true);
					owner.progressDialog.setCanceledOnTouchOutside(false);
					owner.progressDialog.show();
				}
				break;
			case R.string.message_downloading_flash_image:
				// arg1 is stored as progress before the dialog check, and when no dialog exists it
				// is also taken as total.
				lastProgress = msg.arg1;
				// A dialog is built only on the first such message; later messages just move its
				// bar. With no dialog and no String payload, the progress is only stored.
				if (owner.progressDialog == null) {
					if (msg.obj != null && msg.obj instanceof String) {
						total = msg.arg1;
						fileName = (String) msg.obj;
						title = "Download..";
						message = owner.getString(R.string.message_downloading_flash_image);
						owner.progressDialog = new ProgressDialog(owner.ownerActivity);
						owner.progressDialog.setTitle(title);
						owner.progressDialog.setMessage(message);
						owner.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
						cancelMessage = Message.obtain(this, R.string.message_download_canceled);
						owner.progressDialog.setCancelMessage(cancelMessage);
						owner.progressDialog.setCanceledOnTouchOutside(false);
						owner.progressDialog.setCancelable(true);
						owner.progressDialog.setCanceledOnTouchOutside(false);
						owner.progressDialog.show();
					}
				}
				if (owner.progressDialog != null) {
					owner.progressDialog.setProgress(lastProgress);
				}

				break;
			// Swaps the bar for a non-cancellable indeterminate spinner titled with the completion
			// text; arg1 becomes both its progress and its maximum.
			case R.string.message_download_complete: {
				String stepTitle = owner.getString(R.string.message_download_complete);
				total = msg.arg1;
				if (owner.progressDialog != null) {
					owner.dismissProgress();
				}
				owner.progressDialog = new ProgressDialog(owner.ownerActivity);
				owner.progressDialog.setTitle(stepTitle);
				owner.progressDialog.setProgress(total);
				owner.progressDialog.setMax(total);
				owner.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				owner.progressDialog.setIndeterminate(true);
				owner.progressDialog.setCancelable(false);
				owner.progressDialog.show();
				break;
			}
			// The MD5 check, decompress, zip MD5 check and flashing cases each swap in a
			// non-cancellable spinner titled for that step; only flashing adds a please-wait
			// message.
			case R.string.message_download_checking_md5: {
				String stepTitle = owner.getString(R.string.message_download_checking_md5);
				if (owner.progressDialog != null) {
					owner.dismissProgress();
				}
				owner.progressDialog = new ProgressDialog(owner.ownerActivity);
				owner.progressDialog.setTitle(stepTitle);
				owner.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				owner.progressDialog.setIndeterminate(false);
				owner.progressDialog.setCancelable(false);
				owner.progressDialog.show();
				break;
			}
			case R.string.message_decompressing: {
				String stepTitle = owner.getString(R.string.message_decompressing);
				if (owner.progressDialog != null) {
					owner.dismissProgress();
				}
				owner.progressDialog = new ProgressDialog(owner.ownerActivity);
				owner.progressDialog.setTitle(stepTitle);
				owner.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				owner.progressDialog.setIndeterminate(false);
				owner.progressDialog.setCancelable(false);
				owner.progressDialog.setCanceledOnTouchOutside(false);
				owner.progressDialog.show();
				break;
			}
			case R.string.message_unzipMd5Check: {
				String stepTitle = owner.getString(R.string.message_unzipMd5Check);
				if (owner.progressDialog != null) {
					owner.dismissProgress();
				}
				owner.progressDialog = new ProgressDialog(owner.ownerActivity);
				owner.progressDialog.setTitle(stepTitle);
				owner.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				owner.progressDialog.setIndeterminate(false);
				owner.progressDialog.setCancelable(false);
				owner.progressDialog.setCanceledOnTouchOutside(false);
				owner.progressDialog.show();
				break;
			}
			case R.string.message_flashing: {
				// Reuses the title that BootFlashTask shows while flashing a boot image.
				String stepTitle = owner.getString(R.string.recovery_flash_boot_progress);
				if (owner.progressDialog != null) {
					owner.dismissProgress();
				}
				owner.progressDialog = new ProgressDialog(owner.ownerActivity);
				owner.progressDialog.setTitle(stepTitle);
				owner.progressDialog.setMessage(owner.getString(R.string.dlg_please_wait));
				owner.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				owner.progressDialog.setIndeterminate(false);
				owner.progressDialog.setCancelable(false);
				owner.progressDialog.setCanceledOnTouchOutside(false);
				owner.progressDialog.show();
				break;
			}
			// Result codes close any open dialog before reporting: flash outcomes go to
			// onFlashComplete with true or false, and unzip-MD5 or decompress failures go to an
			// alert with that code's own text.
			case R.string.message_flashOk:
				if (owner.progressDialog != null) {
					owner.dismissProgress();
				}
				owner.onFlashComplete(true);
				break;
			case R.string.message_flashNotOk:
				if (owner.progressDialog != null) {
					owner.dismissProgress();
				}
				owner.onFlashComplete(false);
				break;
			case R.string.message_unzipMd5NotOk:
				if (owner.progressDialog != null) {
					owner.dismissProgress();
				}
				owner.showAlert(owner.getString(R.string.message_unzipMd5NotOk));
				break;
			case R.string.message_decompressError:
				if (owner.progressDialog != null) {
					owner.dismissProgress();
				}
				owner.showAlert(owner.getString(R.string.message_decompressError));
				break;
			// Any other code, the download cancel message included, closes the dialog and stops
			// the flash thread.
			default:
				if (owner.progressDialog != null) {
					owner.dismissProgress();
				}
				owner.stopFlashThread();
				break;
		}
	}
}
