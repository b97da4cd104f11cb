package ext.recovery.updater;

import android.content.DialogInterface;

/**
 * No button of the dialog built by MissingAuxDialogTask: it cancels the dialog and shows a long
 * toast. Nothing is downloaded and no preference changes.
 */
final class MissingAuxCancelListener implements DialogInterface.OnClickListener
{
    final MissingAuxDialogTask parent;
    
    MissingAuxCancelListener(MissingAuxDialogTask parent2)
    {
        parent = parent2;
    }
    
    public final void onClick(DialogInterface dialog, int id)
    {
        dialog.cancel();
        parent.control.showLongToast(parent.control.getString(R.string.control_cannot_continue_without));
    }
}
