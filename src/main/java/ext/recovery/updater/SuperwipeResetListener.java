package ext.recovery.updater;

import android.content.DialogInterface;

final class SuperwipeResetListener implements DialogInterface.OnClickListener {
	final Recovery owner;
	SuperwipeResetListener(Recovery owner) { this.owner = owner; }
	public final void onClick(DialogInterface d, int i) {
		// Resets global state, then clears the dialog and the install options.
		Recovery.resetState();
		new SuperwipeResetRunnable(this).run();
	}
}
