/*
 * Flashes an image file to a partition off the UI thread and reports the outcome on the recovery
 * screen. onPreExecute shows a titled progress dialog. doInBackground passes the partition and
 * path to DeviceInfo.flashImageFile and returns its Boolean. onPostExecute dismisses that dialog,
 * then either finishes the screen with a reboot result code or shows a failure alert. The progress
 * dialog field is only set in onPreExecute, so onPostExecute relies on that call order.
 */
package ext.recovery.updater;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;

final class BootFlashTask extends AsyncTask {
	BootFlashTask(Recovery recovery) {
		owner = recovery;
	}

	final Recovery owner;
	private ProgressDialog progressDialog;

	@Override
	protected final Object doInBackground(Object... params) {
		// Params must be a String array with the partition first and the image path second, or the
		// cast or the index fails.
		String partition = ((String[]) params)[0];
		String path = ((String[]) params)[1];
		// The published value is not read: onProgressUpdate always sets 99 on the screen.
		publishProgress(99);
		return DeviceInfo.flashImageFile(partition, path);
	}

	@Override
	protected final void onPostExecute(Object result) {
		Boolean flashed = (Boolean) result;
		progressDialog.dismiss();
		if (flashed) {

			// Both branches finish with the screen's own intent and differ only in the result
			// code, chosen by this preference (default false).
			if (owner.prefs.getBoolean("app_recovery_reboot_manually", false)) {
				owner.onNeutral();
				Recovery.stopInstallThread();
				Intent intent = owner.getIntent();
				owner.setResult(R.integer.recovery_reboot_manually, intent);
				owner.finish();
			} else {
				owner.onNeutral();
				Recovery.stopInstallThread();
				Intent intent = owner.getIntent();
				owner.setResult(R.integer.reboot_recovery, intent);
				owner.finish();
			}
		} else {
			owner.showAlert("Boot: " + owner.getString(R.string.recovery_flash_fail));
		}

	}

	@Override
	protected final void onPreExecute() {
		progressDialog = new ProgressDialog(owner);
		CharSequence title = owner.getString(R.string.recovery_flash_boot_progress);
		progressDialog.setTitle(title);
		progressDialog.show();
	}

	@Override
	protected final void onProgressUpdate(Object... progress) {
		owner.setProgress(99);
	}

}
