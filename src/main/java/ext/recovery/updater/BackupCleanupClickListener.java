/*
 * Dialog button handler for the backup chooser that runs the cleanup steps of
 * BackupCleanupRunnable directly on the click's thread.
 */
package ext.recovery.updater;

import android.content.DialogInterface;

final class BackupCleanupClickListener implements DialogInterface.OnClickListener
{
	final BackupChooser chooser;

	BackupCleanupClickListener( BackupChooser chooser )
	{
		this.chooser = chooser;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		new BackupCleanupRunnable(this).run();
    }
}
