/*
 * Queues a custom backup chosen by BackupStartClickListener and then moves on to either a zip
 * picker or the commit dialog. It reads every checkbox when it runs, so it reports their states at
 * that moment. The backup goes to the SD variant or the default one. A fix-permissions step is
 * added when its box is checked. The picker path stops the install thread and ends by starting
 * ZipChooser, while the other path may queue addFinish and opens the commit dialog.
 */
package ext.recovery.updater;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.RadioButton;

final class StartBackupRunnable implements Runnable
{
   final BackupStartClickListener listener;
   private final boolean altTarget;
   private final RadioButton altButton;
   private final String backupName;
   private final CheckBox bootBox;
   private final CheckBox systemBox;
   private final CheckBox dataBox;
   private final CheckBox cacheBox;
   private final CheckBox sdextBox;
   private final CheckBox sdext2Box;
   private final CheckBox wimaxBox;
   private final CheckBox dlgFixBox;
   private final CheckBox zipBox;
   private final CheckBox stayBox;

   StartBackupRunnable(BackupStartClickListener listener, boolean altTarget, RadioButton altButton, String backupName, CheckBox bootBox, CheckBox systemBox,
                       CheckBox dataBox, CheckBox cacheBox, CheckBox sdextBox, CheckBox sdext2Box, CheckBox wimaxBox, CheckBox dlgFixBox, CheckBox zipBox, CheckBox stayBox)
   {
      this.listener = listener;
      this.altTarget = altTarget;
      this.altButton = altButton;
      this.backupName = backupName;
      this.bootBox = bootBox;
      this.systemBox = systemBox;
      this.dataBox = dataBox;
      this.cacheBox = cacheBox;
      this.sdextBox = sdextBox;
      this.sdext2Box = sdext2Box;
      this.wimaxBox = wimaxBox;
      this.dlgFixBox = dlgFixBox;
      this.zipBox = zipBox;
      this.stayBox = stayBox;
   }

   @Override
   public final void run()
   {
      // Unlike BackupRunnable, this path does not set Recovery.currentDialog to null.
      listener.recovery.onNeutral();

      // The SD variant is used only with altTarget set and altButton checked.
      if(altTarget && altButton.isChecked())
      {
         // In both calls the cache argument is true when the cache box is checked or when
         // ext_backup_nocache is set.
         Recovery.recoveryActions.addBackupSd(backupName, bootBox.isChecked(), systemBox.isChecked(), dataBox.isChecked(), cacheBox.isChecked() || listener.recovery.prefs.getBoolean("ext_backup_nocache", false), sdextBox.isChecked(), sdext2Box.isChecked(), wimaxBox.isChecked());
      }
      else
      {
         Recovery.recoveryActions.addBackup(backupName, bootBox.isChecked(), systemBox.isChecked(), dataBox.isChecked(), cacheBox.isChecked() || listener.recovery.prefs.getBoolean("ext_backup_nocache", false), sdextBox.isChecked(), sdext2Box.isChecked(), wimaxBox.isChecked());
      }
      // Fix permissions is queued after the backup action, so it comes later in the action list.
      if(dlgFixBox.isChecked())
      {
         Recovery.recoveryActions.addFixPermissions();
      }
      // Before the picker opens, the install thread is stopped and a stale zip queue dropped. The
      // result arrives under request code 1.
      if(Recovery.restoreInstall || zipBox.isChecked())
      {
         Recovery.stopInstallThread();
         Recovery.clearStaleZipQueue();
         Intent Picker = new Intent(listener.recovery, ZipChooser.class);
         Picker.putExtra("title", listener.recovery.getString(R.string.recovery_choose_zip_file));
         Picker.putExtra("file_mask", ".zip");
         listener.recovery.startActivityForResult(Picker, 1);
      }
      else
      {
         // addFinish is queued only on this non-picker path, so the stay box has no effect when
         // the picker opens.
         if(stayBox.isChecked())
         {
            Recovery.recoveryActions.addFinish();
         }
         // The commit dialog opens after any addFinish call, so the finish step is already queued
         // when the user commits.
         listener.recovery.showCommitDialog();
      }
   }
}
