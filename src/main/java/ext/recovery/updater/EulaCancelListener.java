/*
 * Cancel listener of the license dialog: cancelling it, for example with the back key, finishes
 * the control without storing acceptance.
 */
package ext.recovery.updater;

import android.content.DialogInterface;

final class EulaCancelListener implements DialogInterface.OnCancelListener {
   private final RecoveryControl control;

   EulaCancelListener(RecoveryControl control) {
      this.control = control;
   }

   @Override
   public final void onCancel(DialogInterface dialog) {
      this.control.finish();
   }
}
