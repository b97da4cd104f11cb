/*
 * Calls onNeutral, then applies the wipe choices as they stand, without clearing the
 * current-dialog reference as the confirm path does.
 */
package ext.recovery.updater;

final class WipeProceedRunnable implements Runnable {
	final WipeProceedClickListener owner;
	private final CharSequence[] items;
	private final boolean[] checked;
	WipeProceedRunnable(WipeProceedClickListener owner, CharSequence[] items, boolean[] checked) { this.owner = owner; this.items = items; this.checked = checked; }
	public final void run() {
		owner.owner.onNeutral();
		Recovery.applyWipeChoices(owner.owner, items, checked);
	}
}
