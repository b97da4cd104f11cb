/*
 * Resets the static Recovery state on click and returns the screen to neutral directly, without a
 * helper runnable.
 */
package ext.recovery.updater;

import android.content.DialogInterface;

final class ResetStateClickListener implements DialogInterface.OnClickListener
{
   final Recovery recovery;

   ResetStateClickListener(Recovery recovery)
   {
      this.recovery = recovery;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which)
   {
      Recovery.resetState();
      recovery.onNeutral();
   }
}
