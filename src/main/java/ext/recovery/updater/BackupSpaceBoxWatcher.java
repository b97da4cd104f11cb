/*
 * Rewrites the backup dialog title with an estimate of the space the checked parts need next to
 * the free space on the chosen target. Each partition box adds that partition's used space, total
 * minus free. The base and wimax boxes add fixed amounts of 5 and 15. The title goes to the static
 * Recovery.currentDialog, so that dialog must be set whenever a box changes.
 */
package ext.recovery.updater;

import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;

final class BackupSpaceBoxWatcher implements CompoundButton.OnCheckedChangeListener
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

   BackupSpaceBoxWatcher(Recovery recovery, CheckBox baseBox, CheckBox systemBox, CheckBox dataBox, CheckBox cacheBox, CheckBox sdextBox, CheckBox sdext2Box,
                             CheckBox wimaxBox, boolean altTarget, RadioButton altButton)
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
   }

   @Override
   public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
   {
      // The sum is rebuilt from every box's current state on each change, so buttonView and
      // isChecked are ignored. With only system (total 400, free 150) and base checked it reaches
      // 250 + 5 = 255.
      int needed = 0;
      needed += baseBox.isChecked() ? 5 : 0;
      needed += systemBox.isChecked() ? SysInterface.getSystemTotal() - SysInterface.getSystemFree() : 0;
      needed += dataBox.isChecked() ? SysInterface.getDataTotal() - SysInterface.getDataFree() : 0;
      // Cache is left out of the sum when ext_backup_nocache is set, even if its box is checked.
      needed += cacheBox.isChecked() && !recovery.prefs.getBoolean("ext_backup_nocache", false) ? SysInterface.getCacheTotal() - SysInterface.getCacheFree() : 0;
      needed += sdextBox.isChecked() ? SysInterface.getSdExtTotal() - SysInterface.getSdExtFree() : 0;
      needed += sdext2Box.isChecked() ? SysInterface.getSdExt2Total() - SysInterface.getSdExt2Free() : 0;
      needed += wimaxBox.isChecked() ? 15 : 0;
      // The alternate target's free space is used only with altTarget and altButton
      // checked.
      int have = altTarget && altButton.isChecked() ? SysInterface.getAltFree() : SysInterface.getSdCardFree();

      // For needed 255 and have 1200 the title reads the two localized labels followed by "255MB |
      // " and "1200MB".
      Recovery.currentDialog.setTitle(recovery.getString(R.string.dlg_backup_space_needed) + " " + String.valueOf(needed) + "MB | " + recovery.getString(R.string.dlg_backup_space_free) + " " + String.valueOf(have) + "MB");
   }
}
