/*
 * Handles a click by choosing the next backup dialog.
 */
package ext.recovery.updater;

import android.content.DialogInterface;

final class AdvancedModeClickListener implements DialogInterface.OnClickListener
{
   final Recovery recovery;

   AdvancedModeClickListener(Recovery recovery)
   {
      this.recovery = recovery;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which)
   {
      // Both the app_use_advanced_mode preference and DeviceInfo.isVersionNewer("220.0.0") must be
      // true for the advanced path, otherwise the plain backup name dialog is shown.
      if(!recovery.prefs.getBoolean("app_use_advanced_mode", false) || !DeviceInfo.isVersionNewer("220.0.0"))
      {
         recovery.showBackupNameDialog();
      }
      else
      {
         new AdvancedModeRunnable(this).run();
      }
   }
}
