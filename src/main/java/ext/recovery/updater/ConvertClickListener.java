/*
 * Confirms a filesystem conversion of a backup entry. The click either passes the entry and the
 * radio group holding the chosen format to ConvertFsRunnable, or shows the inappropriate-backup
 * message.
 */
package ext.recovery.updater;

import android.content.DialogInterface;
import android.widget.RadioGroup;

final class ConvertClickListener implements DialogInterface.OnClickListener
{
	final BackupChooser chooser;
	private final BackupEntry option;
	private final RadioGroup group;

	ConvertClickListener( BackupChooser chooser, BackupEntry option, final RadioGroup group )
	{
		this.chooser = chooser;
		this.option = option;
		this.group = group;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		final Runnable convertInappropriate = new ConvertInappropriateRunnable(this);
		// Conversion goes ahead if the backup is ext-formatted, or if the system uses ext and the
		// backup holds system, data or cache.
		if(option.isExtFormatted() || (SysInterface.isSystemExt() && (option.hasSystem() || option.hasData() || option.hasCache())))
		{
			final Runnable convertFs = new ConvertFsRunnable(this, option, group);
			convertFs.run();
			return;
		}
		convertInappropriate.run();
    }
}
