/*
 * Dialog button listener that runs its Runnable on every click. DialogHelper uses it for the Yes
 * button of confirm dialogs.
 */
package ext.recovery.updater;

import android.content.DialogInterface;

final class PositiveClickListener implements DialogInterface.OnClickListener {
   private final Runnable runnable;

   PositiveClickListener(Runnable runnable) {
      this.runnable = runnable;
   }

   @Override
   public final void onClick(DialogInterface dialog, int whichButton) {
      this.runnable.run();
   }
}
