/*
 * Calls onNeutral, clears the shared current-dialog reference, then applies the confirmed wipe
 * choices from the parallel label and checked arrays.
 */
package ext.recovery.updater;

final class ConfirmWipeRunner implements Runnable {
	final ConfirmWipeListener owner;
	private final CharSequence[] items;
	private final boolean[] checked;
	ConfirmWipeRunner(ConfirmWipeListener owner, CharSequence[] items, boolean[] checked) { this.owner = owner; this.items = items; this.checked = checked; }
	public final void run() {
		owner.owner.onNeutral();
		Recovery.currentDialog = null;
		Recovery.applyWipeChoicesConfirmed(owner.owner, items, checked);
	}
}
