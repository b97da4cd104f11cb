package ext.recovery.updater;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.RadioButton;

/**
 * Queues a full backup, then either opens the zip picker or offers the commit dialog.
 */
final class BackupRunnable implements Runnable
{
   final CreateBackupClickListener listener;
   private final boolean advancedMode;
   private final RadioButton advancedButton;
   private final String backupName;
   private final CheckBox rebootCheck;

   BackupRunnable(CreateBackupClickListener listener, boolean advancedMode, RadioButton advancedButton, String backupName, CheckBox rebootCheck)
   {
      this.listener = listener;
      this.advancedMode = advancedMode;
      this.advancedButton = advancedButton;
      this.backupName = backupName;
      this.rebootCheck = rebootCheck;
   }

   @Override
   public final void run()
   {
      listener.recovery.onNeutral();
      Recovery.currentDialog = null;
      // The SD variant is used only when advanced mode is on and its radio button is selected.
      if(advancedMode && advancedButton.isChecked())
      {
         Recovery.recoveryActions.addFullBackupSd(backupName);
      }
      else
      {
         Recovery.recoveryActions.addFullBackup(backupName);
      }
      // On this path the reboot checkbox is not read and addFinish is not queued. The picker
      // result arrives under request code 1.
      if(Recovery.restoreInstall)
      {
         Intent Picker = new Intent(listener.recovery, ZipChooser.class);
         Picker.putExtra("title", listener.recovery.getString(R.string.recovery_choose_zip_file));
         Picker.putExtra("file_mask", ".zip");
         listener.recovery.startActivityForResult(Picker, 1);
      }
      else
      {
         if(rebootCheck.isChecked())
         {
            Recovery.recoveryActions.addFinish();
         }
         listener.recovery.showCommitDialog();
      }
   }
}
