package ext.recovery.updater;

import android.content.DialogInterface;
import android.content.SharedPreferences;

/**
 * Yes button of MissingAuxCreateTask's dialog. It calls downloadTools on every click, after first
 * committing app_ask_internet as false when box 0 is ticked.
 */
final class MissingAuxCreateConfirmListener implements DialogInterface.OnClickListener
{
    final MissingAuxCreateTask parent;
    private final boolean[] checked;
    
    MissingAuxCreateConfirmListener(MissingAuxCreateTask parent2, boolean[] array)
    {
        parent = parent2;
        checked = array;
    }
    
    public final void onClick(DialogInterface dialog, int which)
    {
        // Only index 0 is read; ticks on other items are ignored.
        if (checked[0])
        {
            SharedPreferences.Editor prefsEditor = RecoveryControl.prefs.edit();
            prefsEditor.putBoolean("app_ask_internet", false);
            prefsEditor.commit();
        }
        parent.control.downloadTools();
    }
}
