/*
 * Starts a BootFlashTask for the Recovery screen with two string arguments, "boot" and
 * RecoveryScriptBuilder.getBootPath().
 */
package ext.recovery.updater;

final class BootTaskRunnable implements Runnable
{
   final Recovery recovery;

   BootTaskRunnable(Recovery recovery)
   {
      this.recovery = recovery;
   }

   @Override
   public final void run()
   {
      new BootFlashTask(recovery).execute(new String[] { "boot", RecoveryScriptBuilder.getBootPath() });
   }
}
