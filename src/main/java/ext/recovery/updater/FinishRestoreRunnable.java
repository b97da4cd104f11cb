/*
 * Ends the restore dialog by returning a result to the activity that started the backup chooser.
 * It reads the install choice from BackupChooser.restoreChoices and the static backupFirst flag,
 * and picks one boolean extra. Every path then dismisses the dialog, clears currentDialog, sets
 * RESULT_OK with the chooser's intent and finishes the activity. Only the reboot paths call
 * prepareReboot first.
 */
package ext.recovery.updater;

import android.app.Activity;
import android.content.Intent;

final class FinishRestoreRunnable implements Runnable
{
	final RestoreClickListener parent;

	FinishRestoreRunnable( RestoreClickListener parent )
	{
		this.parent = parent;
	}

    @Override
    public final void run()
    {
        // Without an install entry in the choices, only backupFirst decides between the backup and
        // reboot extras below.
        if(BackupChooser.restoreChoices.containsKey(parent.chooser.getString(R.string.restore_dlg_install)))
        {
            // Install plus backupFirst yields restore_install_backup; install alone, checked in
            // the next branch, yields restore_install.
            if(BackupChooser.restoreChoices.get(parent.chooser.getString(R.string.restore_dlg_install)) && BackupChooser.backupFirst)
            {
                parent.chooser.dismissDialog();
                BackupChooser.currentDialog = null;
                final Intent intent = parent.chooser.getIntent();
                intent.putExtra("restore_install_backup", true);
                parent.chooser.setResult(Activity.RESULT_OK, intent);
                parent.chooser.activity.finish();
            }
            else if(BackupChooser.restoreChoices.get(parent.chooser.getString(R.string.restore_dlg_install)))
            {
                parent.chooser.dismissDialog();
                BackupChooser.currentDialog = null;
                final Intent intent = parent.chooser.getIntent();
                intent.putExtra("restore_install", true);
                parent.chooser.setResult(Activity.RESULT_OK, intent);
                parent.chooser.activity.finish();
            }
            else
            {
                // With install unchecked the outcome matches a missing install entry: backup if
                // backupFirst is set, reboot otherwise.
                if(BackupChooser.backupFirst)
                {
                    parent.chooser.dismissDialog();
                    BackupChooser.currentDialog = null;
                    final Intent intent = parent.chooser.getIntent();
                    intent.putExtra("backup", true);
                    parent.chooser.setResult(Activity.RESULT_OK, intent);
                    parent.chooser.activity.finish();
                }
                else
                {
                    parent.chooser.dismissDialog();
                    BackupChooser.currentDialog = null;
                    final Intent intent = parent.chooser.getIntent();
                    // The reboot extra is added only after prepareReboot has been given the shared
                    // backupHelper holding the queued restore steps.
                    BackupChooser.dataPool.prepareReboot(BackupChooser.backupHelper);
                    intent.putExtra("reboot", true);
                    parent.chooser.setResult(Activity.RESULT_OK, intent);
                    parent.chooser.activity.finish();
                }
            }
        }
        else if(BackupChooser.backupFirst)
        {
            parent.chooser.dismissDialog();
            BackupChooser.currentDialog = null;
            final Intent intent = parent.chooser.getIntent();
            intent.putExtra("backup", true);
            parent.chooser.setResult(Activity.RESULT_OK, intent);
            parent.chooser.activity.finish();
        }
        else
        {
            parent.chooser.dismissDialog();
            BackupChooser.currentDialog = null;
            final Intent intent = parent.chooser.getIntent();
            // Same reboot preparation as in the install-unchecked branch.
            BackupChooser.dataPool.prepareReboot(BackupChooser.backupHelper);
            intent.putExtra("reboot", true);
            parent.chooser.setResult(Activity.RESULT_OK, intent);
            parent.chooser.activity.finish();
        }
    }
}
