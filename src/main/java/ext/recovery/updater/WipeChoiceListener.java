/*
 * Records each wipe-dialog toggle into the shared checked array and stores some of them as boolean
 * preferences. It matches the item's label against localized strings or the fixed labels Dalvik
 * and Cache. Checking the EFS item also shows a warning dialog whose acknowledgement does nothing
 * more. Every click ends in an editor commit, even when no label matched.
 */
package ext.recovery.updater;

import android.content.DialogInterface;
import android.content.SharedPreferences;

final class WipeChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
	final Recovery owner;
	private final boolean[] checked;
	private final CharSequence[] items;
	WipeChoiceListener(Recovery owner, boolean[] checked, CharSequence[] items) { this.owner = owner; this.checked = checked; this.items = items; }
	public final void onClick(DialogInterface d, int which, boolean isChecked) {
		checked[which] = isChecked;
		SharedPreferences.Editor e = owner.prefs.edit();
		if (items[which].equals(owner.getString(R.string.recovery_dlg_stay))) {
			e.putBoolean("recovery_stay", checked[which]);
		}
		if (items[which].equals(owner.getString(R.string.recovery_wipe_dlg_battery))) {
			e.putBoolean("recovery_wipe_batt", checked[which]);
		}
		// These two labels are compared as literal text, so the dialog must build them with
		// exactly these spellings.
		if (items[which].equals("Dalvik")) {
			e.putBoolean("recovery_wipe_dalvik", checked[which]);
		}
		if (items[which].equals("Cache")) {
			e.putBoolean("recovery_wipe_cache", checked[which]);
		}
		if (items[which].equals(owner.getString(R.string.recovery_dlg_data_factory))) {
			e.putBoolean("recovery_wipe_data", checked[which]);
		}
		if (items[which].equals(owner.getString(R.string.recovery_wipe_dlg_efs)) && isChecked) {
			EfsWarningRunnable efsWarning = new EfsWarningRunnable(this);
			DialogHelper.createMessageDialog(owner.ownerActivity, owner.getString(R.string.recovery_wipe_dlg_efs_warning), efsWarning).show();
		}
		e.commit();
	}
}
