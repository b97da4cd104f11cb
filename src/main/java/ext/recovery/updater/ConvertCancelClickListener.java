/*
 * Dialog button handler for the backup chooser's convert dialog; on click it runs a
 * ConvertDismissRunnable directly, not on another thread.
 */
package ext.recovery.updater;

import android.content.DialogInterface;

final class ConvertCancelClickListener implements DialogInterface.OnClickListener
{
	final BackupChooser chooser;

	ConvertCancelClickListener( BackupChooser chooser )
	{
		this.chooser = chooser;
	}

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        new ConvertDismissRunnable(this).run();
    }
}
