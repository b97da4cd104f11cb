/*
 * Dialog click handler with an empty body, so a click takes no action of its own.
 */
package ext.recovery.updater;

import android.content.DialogInterface;

final class DismissDialogListener implements DialogInterface.OnClickListener {
	
	final Themer themer;

	DismissDialogListener(Themer paramThemer) {
		this.themer = paramThemer;
	}

	public final void onClick(DialogInterface dialog, int which) {
	}
}
