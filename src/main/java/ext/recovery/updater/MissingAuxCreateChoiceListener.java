package ext.recovery.updater;

import android.content.DialogInterface;

/**
 * Multi-choice handler for MissingAuxCreateTask's dialog. It writes each tick into the array that
 * MissingAuxCreateConfirmListener reads, so both must be given the same instance.
 */
final class MissingAuxCreateChoiceListener implements DialogInterface.OnMultiChoiceClickListener
{
    final MissingAuxCreateTask parent;
    private final boolean[] checked;
    
    MissingAuxCreateChoiceListener(MissingAuxCreateTask parent2, boolean[] array)
    {
        parent = parent2;
        checked = array;
    }
    
    public final void onClick(DialogInterface dialog, int which, boolean isChecked)
    {
        checked[which] = isChecked;
    }
}
