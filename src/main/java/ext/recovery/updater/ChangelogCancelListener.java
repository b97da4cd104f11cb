/*
 * Reacts to the cancellation of a dialog on the About screen by calling About.dismissDialog.
 */
package ext.recovery.updater;

import android.content.DialogInterface;

final class ChangelogCancelListener implements DialogInterface.OnCancelListener {
	final About owner;
	ChangelogCancelListener(About owner) { this.owner = owner; }
	public final void onCancel(DialogInterface dialog) {
		About.dismissDialog();
	}
}
