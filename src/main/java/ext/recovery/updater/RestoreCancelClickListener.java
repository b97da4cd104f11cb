/*
 * Dialog button handler that cancels a restore by running RestoreCancelRunnable directly on the
 * click's thread.
 */
package ext.recovery.updater;

import android.content.DialogInterface;

final class RestoreCancelClickListener implements DialogInterface.OnClickListener
{
	final BackupChooser chooser;

	RestoreCancelClickListener( BackupChooser chooser )
	{
		this.chooser = chooser;
	}

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        new RestoreCancelRunnable(this).run();
    }
}
