/*
 * Positive click on the wipe confirmation: hands the item labels and their parallel checked flags
 * to ConfirmWipeRunner, which runs at once on the click thread.
 */
package ext.recovery.updater;

import android.content.DialogInterface;

final class ConfirmWipeListener implements DialogInterface.OnClickListener {
	final Recovery owner;
	private final CharSequence[] items;
	private final boolean[] checked;
	ConfirmWipeListener(Recovery owner, CharSequence[] items, boolean[] checked) { this.owner = owner; this.items = items; this.checked = checked; }
	public final void onClick(DialogInterface d, int i) {
		new ConfirmWipeRunner(this, items, checked).run();
	}
}
