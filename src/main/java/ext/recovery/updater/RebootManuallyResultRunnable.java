/*
 * Ends the Recovery screen for a manual reboot: it stops the install thread and returns the
 * launching intent with the R.integer.recovery_reboot_manually id itself as the result code.
 */
package ext.recovery.updater;

import android.content.Intent;

final class RebootManuallyResultRunnable implements Runnable
{
   final Recovery recovery;

   RebootManuallyResultRunnable(Recovery recovery)
   {
      this.recovery = recovery;
   }

   @Override
   public final void run()
   {
      recovery.onNeutral();
      Recovery.stopInstallThread();
      Intent game = recovery.getIntent();
      recovery.setResult(R.integer.recovery_reboot_manually, game);
      recovery.finish();
   }
}
