/*
 * Dialog button listener that runs its Runnable on every click. DialogHelper uses it for the No
 * button of confirm dialogs.
 */
package ext.recovery.updater;

import android.content.DialogInterface;

final class NegativeClickListener implements DialogInterface.OnClickListener {
   private final Runnable runnable;

   NegativeClickListener(Runnable runnable) {
      this.runnable = runnable;
   }

   @Override
   public final void onClick(DialogInterface dialog, int whichButton) {
      this.runnable.run();
   }
}
