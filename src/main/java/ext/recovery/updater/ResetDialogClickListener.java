/*
 * Handles a click by resetting the shared Recovery state and then running ResetDialogRunnable,
 * which also clears the current dialog.
 */
package ext.recovery.updater;

import android.content.DialogInterface;

final class ResetDialogClickListener implements DialogInterface.OnClickListener
{
   final Recovery recovery;

   ResetDialogClickListener(Recovery recovery) 
   {
      this.recovery = recovery;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which)
   {
      Recovery.resetState();
      new ResetDialogRunnable(this).run();
   }
}
