/*
 * Records each tick in a multi-choice dialog by writing into the array given to the constructor.
 */
package ext.recovery.updater;

import android.content.DialogInterface;

final class ChoiceCheckListener implements DialogInterface.OnMultiChoiceClickListener
{
    final RecoveryControl control;
    /**
     * Written in place, so any holder of the same array sees the tick; which indexes it directly,
     * so it needs an entry per dialog item.
     */
    private final boolean[] checked;
    
    ChoiceCheckListener(RecoveryControl control2, boolean[] array)
    {
        control = control2;
        checked = array;
    }
    
    public final void onClick(DialogInterface dialog, int which, boolean isChecked)
    {
        checked[which] = isChecked;
    }
}
