/*
 * Validates and starts a custom backup when the dialog's confirm button is clicked. The space
 * check comes first, then the checkbox choices are saved to preferences, then the typed name is
 * cleaned and tested on disk. Each outcome is handed to its own Runnable: TooLittleSpaceRunnable,
 * InvalidNameWarningRunnable, BackupExistsWarningRunnable or StartBackupRunnable, each built with
 * this listener so it can reach the shared Recovery.
 */
package ext.recovery.updater;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;

import java.io.File;

final class BackupStartClickListener implements DialogInterface.OnClickListener
{
   final Recovery recovery;
   private final CheckBox baseBox;
   private final CheckBox systemBox;
   private final CheckBox dataBox;
   private final CheckBox cacheBox;
   private final CheckBox sdextBox;
   private final CheckBox sdext2Box;
   private final CheckBox wimaxBox;
   private final boolean altTarget;
   private final RadioButton altButton;
   private final CheckBox stayBox;
   private final CheckBox dlgFixBox;
   private final EditText nameInput;
   private final CheckBox zipBox;

   BackupStartClickListener(Recovery recovery, CheckBox baseBox, CheckBox systemBox, CheckBox dataBox, CheckBox cacheBox, CheckBox sdextBox, CheckBox sdext2Box,
                            CheckBox wimaxBox, boolean altTarget, RadioButton altButton, CheckBox stayBox, CheckBox dlgFixBox,
                            EditText nameInput, CheckBox zipBox)
   {
      this.recovery = recovery;
      this.baseBox = baseBox;
      this.systemBox = systemBox;
      this.dataBox = dataBox;
      this.cacheBox = cacheBox;
      this.sdextBox = sdextBox;
      this.sdext2Box = sdext2Box;
      this.wimaxBox = wimaxBox;
      this.altTarget = altTarget;
      this.altButton = altButton;
      this.stayBox = stayBox;
      this.dlgFixBox = dlgFixBox;
      this.nameInput = nameInput;
      this.zipBox = zipBox;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which)
   {
      // Per part the estimate adds 5 for base and 15 for wimax, plus used space (total minus free)
      // for each other checked partition. Cache is skipped when ext_backup_nocache is set.
      int needed = 0;
      needed += baseBox.isChecked() ? 5 : 0;
      needed += systemBox.isChecked() ? SysInterface.getSystemTotal() - SysInterface.getSystemFree() : 0;
      needed += dataBox.isChecked() ? SysInterface.getDataTotal() - SysInterface.getDataFree() : 0;
      needed += cacheBox.isChecked() && !recovery.prefs.getBoolean("ext_backup_nocache", false) ? SysInterface.getCacheTotal() - SysInterface.getCacheFree() : 0;
      needed += sdextBox.isChecked() ? SysInterface.getSdExtTotal() - SysInterface.getSdExtFree() : 0;
      needed += sdext2Box.isChecked() ? SysInterface.getSdExt2Total() - SysInterface.getSdExt2Free() : 0;
      needed += wimaxBox.isChecked() ? 15 : 0;
      // Free space comes from the alternate target only with altTarget and its radio, altButton,
      // checked.
      int have = altTarget && altButton.isChecked() ? SysInterface.getAltFree() : SysInterface.getSdCardFree();
      // Extra 50 MB on top of the estimate
      needed += 50;
      // Example: system total 300 free 100 gives 200, plus base 5 and wimax 15 makes 220, and 50
      // more makes 270. With have at 250 the too-little-space path runs, and no preferences are
      // saved on it.
      if(needed > have)
      {
         new TooLittleSpaceRunnable(this).run();
      }
      else
      {
         // Choices are committed before the name is checked, so they persist even when the name is
         // later rejected.
         SharedPreferences.Editor editor = recovery.prefs.edit();
         editor.putBoolean("backups_boot", baseBox.isChecked());
         editor.putBoolean("backups_system", systemBox.isChecked());
         editor.putBoolean("backups_data", dataBox.isChecked());
         editor.putBoolean("backups_cache", cacheBox.isChecked());
         editor.putBoolean("backups_sdext", sdextBox.isChecked());
         editor.putBoolean("backups_sdext2", sdext2Box.isChecked());
         editor.putBoolean("recovery_stay", stayBox.isChecked());
         editor.putBoolean("backups_wimax", wimaxBox.isChecked());
         editor.putBoolean("recovery_dlg_fix", dlgFixBox.isChecked());
         editor.commit();
         // Each listed character becomes an underscore, so "my backup!" turns into "my_backup_".
         String backupName = nameInput.getText().toString().replaceAll("[ \n`´?;)(=/&%\\$§\"'!°\\[\\]:\\^]", "_");
         // Creating and removing a folder with this name checks that the name is usable
         File name = new File(DeviceInfo.getAppDir() + "/" + backupName);
         // An existing folder passes. An empty name is rejected by the length check whatever mkdir
         // returns, and "." or ".." that leave the backups folder are rejected too.
         if((!name.mkdir() && !name.exists()) || backupName.length() <= 0 || backupName.matches("\\.\\.?"))
         {
            new InvalidNameWarningRunnable(this).run();
         }
         else
         {
            name.delete();
            // The probe folder is removed before DeviceInfo.hasBackup looks for an existing backup
            // with the cleaned name.
            if(DeviceInfo.hasBackup(backupName))
            {
               new BackupExistsWarningRunnable(this).run();
            }
            else
            {
               // The same box references are passed on, so StartBackupRunnable reads their states
               // again when it runs.
               new StartBackupRunnable(this, altTarget, altButton, backupName, baseBox, systemBox, dataBox, cacheBox, sdextBox, sdext2Box, wimaxBox, dlgFixBox, zipBox, stayBox).run();
            }
         }
      }
   }
}
