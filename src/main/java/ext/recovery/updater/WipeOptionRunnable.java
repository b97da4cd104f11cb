/*
 * After onNeutral, unchecks the option at index in the shared array and reapplies the wipe choices
 * without it.
 */
package ext.recovery.updater;

final class WipeOptionRunnable implements Runnable {
	final Recovery owner;
	private final boolean[] checked;
	private final int index;
	private final CharSequence[] items;
	WipeOptionRunnable(Recovery owner, boolean[] checked, int index, CharSequence[] items) { this.owner = owner; this.checked = checked; this.index = index; this.items = items; }
	public final void run() {
		owner.onNeutral();
		checked[index] = false;
		Recovery.applyWipeChoices(owner, items, checked);
	}
}
