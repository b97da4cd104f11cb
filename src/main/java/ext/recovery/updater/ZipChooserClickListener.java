/*
 * Opens the zip file chooser from a dialog click by running ZipChooserRunnable at once.
 */
package ext.recovery.updater;

import android.content.DialogInterface;

final class ZipChooserClickListener implements DialogInterface.OnClickListener {
	final Recovery owner;
	ZipChooserClickListener(Recovery owner) { this.owner = owner; }
	public final void onClick(DialogInterface d, int i) {
		new ZipChooserRunnable(this).run();
	}
}
