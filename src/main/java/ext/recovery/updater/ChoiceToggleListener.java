/*
 * Mirrors each multi-choice toggle into the caller's boolean array, so the caller reads the latest
 * checked states from that same array; which must be a valid index into it.
 */
package ext.recovery.updater;

import android.content.DialogInterface;

final class ChoiceToggleListener implements DialogInterface.OnMultiChoiceClickListener {
	final Recovery owner;
	private final boolean[] checked;
	ChoiceToggleListener(Recovery owner, boolean[] checked) { this.owner = owner; this.checked = checked; }
	public final void onClick(DialogInterface d, int which, boolean state) {
		checked[which] = state;
	}
}
