package ext.recovery.updater;

/**
 * Only dismisses the chooser's dialog; no list refresh happens here.
 */
final class RefreshRunnable2 implements Runnable
{
	final BackupChooser chooser;

	RefreshRunnable2( BackupChooser chooser )
	{
		this.chooser = chooser;
	}

	@Override
	public final void run()
	{
		chooser.dismissDialog();
	}
}
