package ext.recovery.updater;

import android.content.DialogInterface;

/**
 * Multi-choice handler for MissingAuxDialogTask's dialog. It writes each tick into the array that
 * MissingAuxConfirmListener reads, so both must be given the same instance.
 */
final class MissingAuxChoiceListener implements DialogInterface.OnMultiChoiceClickListener
{
    final MissingAuxDialogTask parent;
    private final boolean[] checked;
    
    MissingAuxChoiceListener(MissingAuxDialogTask parent2, boolean[] array)
    {
        parent = parent2;
        checked = array;
    }
    
    public final void onClick(DialogInterface dialog, int which, boolean isChecked)
    {
        checked[which] = isChecked;
    }
}
