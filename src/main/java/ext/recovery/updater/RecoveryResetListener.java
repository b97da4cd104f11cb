/*
 * Handles a reset click: resets the shared recovery state, then runs RecoveryResetRunnable inline
 * to clear the screen's dialog state.
 */
package ext.recovery.updater;

import android.content.DialogInterface;

final class RecoveryResetListener implements DialogInterface.OnClickListener {
	final Recovery owner;
	RecoveryResetListener(Recovery owner) { this.owner = owner; }
	public final void onClick(DialogInterface dialog, int which) {
		Recovery.resetState();
		new RecoveryResetRunnable(this).run();
	}
}
