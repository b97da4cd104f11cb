/*
 * Replaces the convert dialog with a message saying the backup can't be converted, and keeps the
 * new dialog in the shared BackupChooser.currentDialog field.
 */
package ext.recovery.updater;

final class ConvertInappropriateRunnable implements Runnable
{
	final ConvertClickListener parent;

    ConvertInappropriateRunnable( ConvertClickListener parent )
    {
        this.parent = parent;
    }

    @Override
    public final void run()
    {
        parent.chooser.dismissDialog();
        BackupChooser.currentDialog = DialogHelper.showMessageDialog(parent.chooser.activity, parent.chooser.getString(R.string.backupchooser_convert_backup_inappropriate));
        BackupChooser.currentDialog.show();
    }
}
