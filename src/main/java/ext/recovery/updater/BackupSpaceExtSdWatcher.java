/*
 * Updates the backup dialog title when the external SD radio is selected, using the same estimate
 * as BackupSpaceBoxWatcher.
 */
package ext.recovery.updater;

import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;

final class BackupSpaceExtSdWatcher implements CompoundButton.OnCheckedChangeListener
{
   final Recovery recovery;
   private final RadioButton internalButton;
   private final CheckBox baseBox;
   private final CheckBox systemBox;
   private final CheckBox dataBox;
   private final CheckBox cacheBox;
   private final CheckBox sdextBox;
   private final CheckBox sdext2Box;
   private final CheckBox wimaxBox;
   private final boolean altTarget;
   private final RadioButton altButton;

   BackupSpaceExtSdWatcher(Recovery recovery, RadioButton internalButton, CheckBox baseBox, CheckBox systemBox, CheckBox dataBox, CheckBox cacheBox, CheckBox sdextBox,
                          CheckBox sdext2Box, CheckBox wimaxBox, boolean altTarget, RadioButton altButton)
   {
      this.recovery = recovery;
      this.internalButton = internalButton;
      this.baseBox = baseBox;
      this.systemBox = systemBox;
      this.dataBox = dataBox;
      this.cacheBox = cacheBox;
      this.sdextBox = sdextBox;
      this.sdext2Box = sdext2Box;
      this.wimaxBox = wimaxBox;
      this.altTarget = altTarget;
      this.altButton = altButton;
   }

   @Override
   public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
   {
      // Unchecking events are ignored, so only a selection triggers the deselect-and-recompute
      // work below.
      if(isChecked)
      {
         // Clearing the internal radio by hand keeps the two targets mutually exclusive, since the
         // buttons are managed here rather than by a group.
         internalButton.setChecked(false);
         int needed = 0;
         // Per part the sum adds 5 for base and 15 for wimax, plus total minus free for each other
         // checked partition, skipping cache when ext_backup_nocache is set. With base and data
         // (total 1000, free 600) checked it is 5 + 400 = 405.
         needed += baseBox.isChecked() ? 5 : 0;
         needed += systemBox.isChecked() ? SysInterface.getSystemTotal() - SysInterface.getSystemFree() : 0;
         needed += dataBox.isChecked() ? SysInterface.getDataTotal() - SysInterface.getDataFree() : 0;
         needed += cacheBox.isChecked() && !recovery.prefs.getBoolean("ext_backup_nocache", false) ? SysInterface.getCacheTotal() - SysInterface.getCacheFree() : 0;
         needed += sdextBox.isChecked() ? SysInterface.getSdExtTotal() - SysInterface.getSdExtFree() : 0;
         needed += sdext2Box.isChecked() ? SysInterface.getSdExt2Total() - SysInterface.getSdExt2Free() : 0;
         needed += wimaxBox.isChecked() ? 15 : 0;
         // Free space comes from the alternate target only when it is offered and its radio,
         // altButton, is selected.
         int have = altTarget && altButton.isChecked() ? SysInterface.getAltFree() : SysInterface.getSdCardFree();

         // The title uses the static Recovery.currentDialog, which must be non-null whenever this
         // radio is selected.
         Recovery.currentDialog.setTitle(recovery.getString(R.string.dlg_backup_space_needed) + " " + String.valueOf(needed) + "MB | " + recovery.getString(R.string.dlg_backup_space_free) + " " + String.valueOf(have) + "MB");
      }
   }
}
