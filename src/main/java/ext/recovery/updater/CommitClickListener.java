/*
 * Commits the queued recovery actions on click. It first builds the script; on failure it clears
 * state and shows the commit-fail alert. On success the caller-supplied sonRunnable runs only when
 * ext_system_device_son is set and a boot entry was found, otherwise defaultRunnable runs.
 */
package ext.recovery.updater;

import android.content.DialogInterface;

final class CommitClickListener implements DialogInterface.OnClickListener
{
   final Recovery recovery;
   private final Runnable sonRunnable;
   private final Runnable defaultRunnable;

   CommitClickListener(Recovery recovery, Runnable sonRunnable, Runnable defaultRunnable)
   {
      this.recovery = recovery;
      this.sonRunnable = sonRunnable;
      this.defaultRunnable = defaultRunnable;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which)
   {
      if(!Recovery.recoveryActions.buildScript())
      {
         // resetState runs before the alert, so the queued actions are dropped on failure.
         Recovery.resetState();
         new CommitFailRunnable(this).run();
      }
      else
      {
         if(recovery.prefs.getBoolean("ext_system_device_son", false) && Recovery.recoveryActions.isBootFound())
         {
            sonRunnable.run();
         }
         else
         {
            defaultRunnable.run();
         }
      }
   }
}
