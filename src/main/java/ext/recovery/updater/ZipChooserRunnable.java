/*
 * Closes any shared confirm dialog, then starts ZipChooser for a result, passing a localized title
 * and a .zip file mask.
 */
package ext.recovery.updater;

import android.content.Intent;

final class ZipChooserRunnable implements Runnable {
	final ZipChooserClickListener owner;
	ZipChooserRunnable(ZipChooserClickListener owner) { this.owner = owner; }
	public final void run() {
		if (Recovery.confirmDialog != null) {
			Recovery.confirmDialog.dismiss();
			Recovery.clearConfirmDialog();
		}
		Intent intent = new Intent(owner.owner, ZipChooser.class);
		intent.putExtra("title", owner.owner.getString(R.string.recovery_choose_zip_file));
		intent.putExtra("file_mask", ".zip");
		// The chosen file comes back to the screen's activity result with request code 1.
		owner.owner.startActivityForResult(intent, 1);
	}
}
