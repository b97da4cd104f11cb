package ext.recovery.updater;

import android.content.DialogInterface;

final class MissingAuxCreateChoiceListener implements DialogInterface.OnMultiChoiceClickListener
{
    final MissingAuxCreateTask parent;
    private final boolean[] checked;
    
    MissingAuxCreateChoiceListener(MissingAuxCreateTask task, boolean[] checkedItems)
    {
        parent = task;
        checked = checkedItems;
    }
    
    /**
     * Shares this array with MissingAuxCreateConfirmListener; which is the clicked item index.
     */
    public final void onClick(DialogInterface dialog, int which, boolean isChecked)
    {
        checked[which] = isChecked;
    }
}
