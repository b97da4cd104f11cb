package ext.recovery.updater;

import android.content.DialogInterface;

/**
 * Cancels the pending restore and closes the dialog, synchronously on the clicking thread.
 */
final class ClearClickListener2 implements DialogInterface.OnClickListener
{
	final BackupChooser chooser;

	ClearClickListener2( BackupChooser chooser )
	{
		this.chooser = chooser;
	}

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        final Runnable finishTask = new ClearRunnable2(this);
        finishTask.run();
    }
}
