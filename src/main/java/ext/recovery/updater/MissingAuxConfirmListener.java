package ext.recovery.updater;

import android.content.DialogInterface;
import android.content.SharedPreferences;

/**
 * Yes button of MissingAuxDialogTask's dialog. It calls downloadTools on every click, after first
 * committing app_ask_internet as false when box 0 is ticked.
 */
final class MissingAuxConfirmListener implements DialogInterface.OnClickListener
{
    final MissingAuxDialogTask parent;
    private final boolean[] checked;
    
    MissingAuxConfirmListener(MissingAuxDialogTask parent2, boolean[] array)
    {
        parent = parent2;
        checked = array;
    }
    
    public final void onClick(DialogInterface dialog, int which)
    {
        // Only index 0 is read; any other ticked boxes have no effect here.
        if (checked[0])
        {
            SharedPreferences.Editor prefsEditor = RecoveryControl.prefs.edit();
            prefsEditor.putBoolean("app_ask_internet", false);
            prefsEditor.commit();
        }
        parent.control.downloadTools();
    }
}
