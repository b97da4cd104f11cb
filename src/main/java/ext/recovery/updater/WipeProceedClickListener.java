/*
 * Proceed click on the wipe dialog: runs WipeProceedRunnable at once with the same label and
 * checked arrays, not copies.
 */
package ext.recovery.updater;

import android.content.DialogInterface;

final class WipeProceedClickListener implements DialogInterface.OnClickListener {
	final Recovery owner;
	private final CharSequence[] items;
	private final boolean[] checked;
	WipeProceedClickListener(Recovery owner, CharSequence[] items, boolean[] checked) { this.owner = owner; this.items = items; this.checked = checked; }
	public final void onClick(DialogInterface dialog, int i) {
		new WipeProceedRunnable(this, items, checked).run();
	}
}
