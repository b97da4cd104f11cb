/*
 * Performs a confirmed conversion: the checked radio button picks the target filesystem, then the
 * dialog is replaced by a success message and the backup list reloads.
 */
package ext.recovery.updater;

import android.widget.RadioButton;
import android.widget.RadioGroup;

final class ConvertFsRunnable implements Runnable
{
	final ConvertClickListener parent;
	private final BackupEntry option;
	private final RadioGroup group;

	ConvertFsRunnable( ConvertClickListener parent, BackupEntry option, final RadioGroup group )
	{
		this.parent = parent;
		this.option = option;
		this.group = group;
	}

	@Override
	public final void run()
	{
		UpdaterUtils.readLines(option.getPath() + "/fsinfo");
		// Every checked button triggers a conversion; a label equal to the ext4 string selects
		// ext4, and any other label selects ext3.
		for(int i = 0; i < group.getChildCount(); i++)
		{
			final RadioButton temp = (RadioButton)group.getChildAt(i);
			if(temp.isChecked())
			{
				final CharSequence selected = temp.getText();
				if(selected.toString().equals(parent.chooser.getString(R.string.ext4)))
					BackupChooser.convertFilesystem("ext4", option);
				else
					BackupChooser.convertFilesystem("ext3", option);
			}
		}
		parent.chooser.dismissDialog();
		BackupChooser.currentDialog = DialogHelper.showMessageDialog(parent.chooser.activity, parent.chooser.getString(R.string.backupchooser_convert_backup_success));
		BackupChooser.currentDialog.show();
		// Reloading refreshes the list after the backup on disk has been converted.
		parent.chooser.loadBackups();
	}
}
