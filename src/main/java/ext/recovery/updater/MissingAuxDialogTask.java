package ext.recovery.updater;

import android.app.AlertDialog;

/**
 * Builds the same Yes/No multi-choice dialog as MissingAuxCreateTask, which cannot be canceled,
 * but wires in the MissingAux listeners. It calls onNeutral first and keeps the shown dialog in
 * RecoveryControl.dialog.
 */
final class MissingAuxDialogTask implements Runnable
{
    final RecoveryControl control;
    private final boolean[] checked;
    private final CharSequence[] items;
    
    MissingAuxDialogTask(RecoveryControl control2, CharSequence[] array, boolean[] array2)
    {
        control = control2;
        items = array;
        checked = array2;
    }
    
    public final void run()
    {
        control.onNeutral();
        AlertDialog.Builder builder = new AlertDialog.Builder(control.activity);
        builder.setTitle(control.getString(R.string.aux_missing_ask));
        builder.setCancelable(false);
        // items and checked must be the same length; checked is shared by reference, so ticks
        // reach the confirm listener.
        builder.setMultiChoiceItems(items, checked, new MissingAuxChoiceListener(this, checked));
        builder.setPositiveButton(control.getString(R.string.yes), new MissingAuxConfirmListener(this, checked));
        builder.setNegativeButton(control.getString(R.string.no), new MissingAuxCancelListener(this));
        RecoveryControl.dialog = builder.show();
    }
}
