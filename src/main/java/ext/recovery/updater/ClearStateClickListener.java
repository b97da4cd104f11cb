/*
 * On click, resets the static Recovery state and then runs ClearStateRunnable, which returns the
 * screen to neutral.
 */
package ext.recovery.updater;

import android.content.DialogInterface;

final class ClearStateClickListener implements DialogInterface.OnClickListener
{
   final Recovery recovery;

   ClearStateClickListener(Recovery recovery)
   {
      this.recovery = recovery;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which)
   {
      Recovery.resetState();
      new ClearStateRunnable(this).run();
   }
}
