/*
 * Dialog callback bound to one BackupChooser when built; each run calls that chooser's
 * dismissDialog.
 */
package ext.recovery.updater;

/**
 * Only dismisses the chooser's dialog.
 */
final class DismissMessageRunnable implements Runnable
{
	final BackupChooser chooser;

	DismissMessageRunnable( BackupChooser chooser )
	{
		this.chooser = chooser;
	}

	@Override
	public final void run()
	{
		chooser.dismissDialog();
	}
}
