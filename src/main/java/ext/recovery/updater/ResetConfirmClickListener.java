/*
 * Handles the confirming click by resetting the static Recovery state first, then running
 * ResetConfirmRunnable to go back to neutral.
 */
package ext.recovery.updater;

import android.content.DialogInterface;

final class ResetConfirmClickListener implements DialogInterface.OnClickListener
{
   final Recovery recovery;

   ResetConfirmClickListener(Recovery recovery)
   {
      this.recovery = recovery;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which)
   {
      Recovery.resetState();
      new ResetConfirmRunnable(this).run();
   }
}
