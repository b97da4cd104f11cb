/*
 * Builds the recovery script on click and decides how to reboot. If the build fails, state is
 * reset and CommitAndRebootFailRunnable reports it. Otherwise there are three caller-supplied
 * runnables, checked in order: sonRunnable when ext_system_device_son is set and a boot entry was
 * found, then manualRebootRunnable when app_recovery_reboot_manually is set, and fallbackRunnable
 * in every other case.
 */
package ext.recovery.updater;

import android.content.DialogInterface;

final class RebootChoiceClickListener implements DialogInterface.OnClickListener
{
   final Recovery recovery;
   private final Runnable sonRunnable;
   private final Runnable manualRebootRunnable;
   private final Runnable fallbackRunnable;

   RebootChoiceClickListener(Recovery recovery, Runnable sonRunnable, Runnable manualRebootRunnable, Runnable fallbackRunnable)
   {
      this.recovery = recovery;
      this.sonRunnable = sonRunnable;
      this.manualRebootRunnable = manualRebootRunnable;
      this.fallbackRunnable = fallbackRunnable;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which)
   {
      if(!Recovery.recoveryActions.buildScript())
      {
         Recovery.resetState();
         new CommitAndRebootFailRunnable(this).run();
      }
      else
      {
         // The son check comes first, so it wins even when manual reboot is also enabled.
         if(recovery.prefs.getBoolean("ext_system_device_son", false) && Recovery.recoveryActions.isBootFound())
         {
            sonRunnable.run();
         }
         else
         {
            if(recovery.prefs.getBoolean("app_recovery_reboot_manually", false))
            {
               manualRebootRunnable.run();
            }
            else
            {
               fallbackRunnable.run();
            }
         }
      }
   }
}
