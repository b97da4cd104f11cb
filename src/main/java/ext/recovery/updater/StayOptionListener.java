package ext.recovery.updater;

import android.content.DialogInterface;
import android.content.SharedPreferences;

/**
 * Records each toggle of a multi-choice dialog item and saves the first item's state as
 * "recovery_stay".
 */
final class StayOptionListener implements DialogInterface.OnMultiChoiceClickListener {

    final Recovery activity;
    private final boolean[] checked;

    StayOptionListener(Recovery activity, boolean[] checked) {
        this.activity = activity;
        this.checked = checked;
    }

    @Override
    public final void onClick(DialogInterface dialog, int i, boolean ok) {
        // The array is the one passed in, so the change is seen by whoever holds it.
        this.checked[i] = ok;
        SharedPreferences.Editor edit = activity.prefs.edit();
        // Only index 0 is stored, whatever item was clicked, and it is committed on every click.
        edit.putBoolean("recovery_stay", checked[0]);
        edit.commit();
    }
}
