/*
 * On click, clears the shared Recovery state with resetState and then runs ClearRunnable to return
 * to the neutral screen.
 */
package ext.recovery.updater;

import android.content.DialogInterface;

final class ClearClickListener implements DialogInterface.OnClickListener
{
   final Recovery recovery;

   ClearClickListener(Recovery recovery)
   {
      this.recovery = recovery;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which)
   {
      Recovery.resetState();
      new ClearRunnable(this).run();
   }
}
