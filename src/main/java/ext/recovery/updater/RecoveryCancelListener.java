/*
 * When a Recovery dialog is cancelled, the shared static state is reset and the screen returns to
 * neutral.
 */
package ext.recovery.updater;

import android.content.DialogInterface;

final class RecoveryCancelListener implements DialogInterface.OnCancelListener
{
   final Recovery recovery;

   RecoveryCancelListener(Recovery recovery)
   {
      this.recovery = recovery;
   }

   @Override
   public final void onCancel(DialogInterface dialog)
   {
      Recovery.resetState();
      recovery.onNeutral();
   }
}
