/*
 * Starts an install from a dialog click by running InstallStartRunnable at once, without resetting
 * the shared state first.
 */
package ext.recovery.updater;

import android.content.DialogInterface;

final class InstallStartClickListener implements DialogInterface.OnClickListener {
	final Recovery owner;
	InstallStartClickListener(Recovery owner) { this.owner = owner; }
	public final void onClick(DialogInterface d, int i) {
		new InstallStartRunnable(this).run();
	}
}
