package ext.recovery.updater;

import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;

import java.io.File;

/**
 * Dialog button handler that checks the typed backup name, then either queues a full backup or
 * shows an error alert and clears the pending state.
 */
final class CreateBackupClickListener implements DialogInterface.OnClickListener
{
   final Recovery recovery;
   private final EditText nameInput;
   private final boolean altTarget;
   private final RadioButton altButton;
   private final CheckBox stayCheck;

   CreateBackupClickListener(Recovery recovery, EditText nameInput, boolean altTarget, RadioButton altButton, CheckBox stayCheck)
   {
      this.recovery = recovery;
      this.nameInput = nameInput;
      this.altTarget = altTarget;
      this.altButton = altButton;
      this.stayCheck = stayCheck;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which)
   {
     // Spaces, newlines and shell or path punctuation become underscores, so "my backup/1" becomes
     // "my_backup_1".
     String backupName = nameInput.getText().toString().replaceAll("[ \n`´?;()=/&%\\$§\"'!°\\[\\]:\\^]", "_");
      
      // Creating and removing a folder with this name checks that the name is usable
      File name = new File(DeviceInfo.getAppDir() + "/" + backupName);
      // An existing folder passes. An empty name is rejected by the length check whatever mkdir
      // returns, and "." or ".." that leave the backups folder are rejected too.
      if((!name.mkdir() && !name.exists()) || backupName.length() <= 0 || backupName.matches("\\.\\.?"))
      {
         new InvalidFolderNameRunnable(this).run();
      }
      else
      {
         // Removes the probe folder so it does not linger.
         name.delete();
         if(DeviceInfo.hasBackup(backupName))
         {
            new BackupExistsRunnable(this).run();
         }
         else
         {
            new BackupRunnable(this, altTarget, altButton, backupName, stayCheck).run();
         }
      }
   }
}
