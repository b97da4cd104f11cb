package ext.recovery.updater;

import android.app.AlertDialog;

/**
 * Builds a Yes/No multi-choice dialog that cannot be canceled, using the Create family of
 * listeners. It stores the result of builder.create() in RecoveryControl.dialog before showing it,
 * whereas MissingAuxDialogTask stores what builder.show() returns.
 */
final class MissingAuxCreateTask implements Runnable
{
    final RecoveryControl control;
    private final boolean[] checked;
    private final CharSequence[] items;
    
    MissingAuxCreateTask(RecoveryControl control2, CharSequence[] array, boolean[] array2)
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
        // items and checked must be the same length. checked supplies the starting ticks, is
        // updated in place by the choice listener, and is read by the confirm listener.
        builder.setMultiChoiceItems(items, checked, new MissingAuxCreateChoiceListener(this, checked));
        builder.setPositiveButton(control.getString(R.string.yes), new MissingAuxCreateConfirmListener(this, checked));
        builder.setNegativeButton(control.getString(R.string.no), new MissingAuxCreateCancelListener(this));
        // The field holds the dialog before show, so it is already set when the dialog appears.
        RecoveryControl.dialog = builder.create();
        RecoveryControl.dialog.show();
    }
}
