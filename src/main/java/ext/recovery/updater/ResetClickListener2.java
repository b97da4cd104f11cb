package ext.recovery.updater;

import android.content.DialogInterface;

final class ResetClickListener2 implements DialogInterface.OnClickListener {
	final Recovery owner;
	ResetClickListener2(Recovery owner) { this.owner = owner; }
	public final void onClick(DialogInterface dialog, int which) {
		// Global state is reset before the dialog bookkeeping is cleared.
		Recovery.resetState();
		new ResetRunnable2(this).run();
	}
}
