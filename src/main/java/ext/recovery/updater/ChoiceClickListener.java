package ext.recovery.updater;

import android.content.DialogInterface;

final class ChoiceClickListener implements DialogInterface.OnClickListener {
	final Recovery owner;
	private final CharSequence[] items;
	private final boolean[] checked;
	ChoiceClickListener(Recovery owner, CharSequence[] items, boolean[] checked) { this.owner = owner; this.items = items; this.checked = checked; }
	public final void onClick(DialogInterface dialog, int i) {
		// Runs inline; items and checked must be the same arrays the toggles wrote to.
		new ChoiceRunnable(this, items, checked).run();
	}
}
