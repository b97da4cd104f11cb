package ext.recovery.updater;

import android.content.DialogInterface;

/**
 * Only dismisses the current BackupChooser dialog, synchronously on the clicking thread.
 */
final class CancelClickListener2 implements DialogInterface.OnClickListener
{
	final BackupChooser chooser;

	CancelClickListener2( BackupChooser chooser )
	{
		this.chooser = chooser;
	}

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        new DismissRunnable3(this).run();
    }
}
