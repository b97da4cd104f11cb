/*
 * Ends the Recovery screen and returns its launching intent to the caller, using the
 * R.integer.reboot_recovery id as the result code after stopping the install thread.
 */
package ext.recovery.updater;

import android.content.Intent;

final class RebootRecoveryResultRunnable implements Runnable
{
   final Recovery recovery;

   RebootRecoveryResultRunnable(Recovery recovery)
   {
      this.recovery = recovery;
   }

   @Override
   public final void run()
   {
      recovery.onNeutral();
      Recovery.stopInstallThread();
      Intent game = recovery.getIntent();
      recovery.setResult(R.integer.reboot_recovery, game);
      recovery.finish();
   }
}
