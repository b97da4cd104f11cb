/*
 * Opens a backup dialog on click, picking the advanced dialog or the name dialog by advancedFlag,
 * which is fixed at construction. Each runnable receives this listener.
 */
package ext.recovery.updater;

import android.content.DialogInterface;

final class ModeChoiceClickListener implements DialogInterface.OnClickListener
{
   final Recovery recovery;
   private final boolean advancedFlag;

   ModeChoiceClickListener(Recovery recovery, boolean advancedFlag)
   {
      this.recovery = recovery;
      this.advancedFlag = advancedFlag;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which)
   {
      if(advancedFlag)
      {
         new AdvancedBackupDialogRunnable(this).run();
      }
      else
      {
         new BackupNameDialogRunnable(this).run();
      }
   }
}
