/*
 * Tells the user by toast that nothing was chosen for restore, then closes the restore dialog and
 * clears BackupChooser.currentDialog.
 */
package ext.recovery.updater;

final class NothingSelectedRunnable implements Runnable
{
	final RestoreClickListener parent;

	NothingSelectedRunnable( RestoreClickListener parent )
	{
		this.parent = parent;
	}

    @Override
    public final void run()
    {
        DialogHelper.showToast(parent.chooser.activity, "You didn't select anything to restore..");
        parent.chooser.dismissDialog();
        BackupChooser.currentDialog = null;
    }
}
