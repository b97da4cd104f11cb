/*
 * Negative-button listener of the license dialog: refusing finishes the control and leaves
 * eula.accepted unset, so checkEula shows the dialog again on its next call.
 */
package ext.recovery.updater;

import android.content.DialogInterface;

final class EulaRefuseListener implements DialogInterface.OnClickListener {
   private final RecoveryControl control;

   EulaRefuseListener(RecoveryControl control) {
      this.control = control;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      this.control.finish();
   }
}
