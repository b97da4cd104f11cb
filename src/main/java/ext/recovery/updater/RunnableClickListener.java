/*
 * Dialog button listener that runs its Runnable on every click. DialogHelper uses it for the OK
 * button of message dialogs.
 */
package ext.recovery.updater;

import android.content.DialogInterface;

final class RunnableClickListener implements DialogInterface.OnClickListener {
   private final Runnable runnable;

   RunnableClickListener(Runnable runnable) {
      this.runnable = runnable;
   }

   @Override
   public final void onClick(DialogInterface dialog, int whichButton) {
      this.runnable.run();
   }
}
