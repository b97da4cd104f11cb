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
   private final boolean altTarget;
   private final RadioButton altButton;
   private final String backupName;
   private final CheckBox stayCheck;

   BackupRunnable(CreateBackupClickListener listener, boolean altTarget, RadioButton altButton, String backupName, CheckBox stayCheck)
   {
      this.listener = listener;
      this.altTarget = altTarget;
      this.altButton = altButton;
      this.backupName = backupName;
      this.stayCheck = stayCheck;
   }

   @Override
   public final void run()
   {
      listener.recovery.onNeutral();
      Recovery.currentDialog = null;
      // The SD variant is used only when the alternate target is offered and its radio button is
      // selected.
      if(altTarget && altButton.isChecked())
      {
         Recovery.recoveryActions.addFullBackupSd(backupName);
      }
      else
      {
         Recovery.recoveryActions.addFullBackup(backupName);
      }
      // On this path the stay checkbox is not read and addFinish is not queued. The picker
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
         if(stayCheck.isChecked())
         {
            Recovery.recoveryActions.addFinish();
         }
         listener.recovery.showCommitDialog();
      }
   }
}
