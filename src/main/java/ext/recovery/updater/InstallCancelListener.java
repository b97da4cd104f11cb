/*
 * Cancels the install options dialog: resets the shared recovery state, then runs
 * InstallCancelRunnable inline on the click thread.
 */
package ext.recovery.updater;

import android.content.DialogInterface;

final class InstallCancelListener implements DialogInterface.OnClickListener {
	final Recovery owner;
	InstallCancelListener(Recovery owner) { this.owner = owner; }
	public final void onClick(DialogInterface d, int i) {
		Recovery.resetState();
		new InstallCancelRunnable(this).run();
	}
}
