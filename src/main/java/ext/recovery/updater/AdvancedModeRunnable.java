/*
 * Runs the advanced path for AdvancedModeClickListener, calling onNeutral on its Recovery first
 * and then opening the advanced backup dialog.
 */
package ext.recovery.updater;

final class AdvancedModeRunnable implements Runnable
{
   final AdvancedModeClickListener listener;

   AdvancedModeRunnable(AdvancedModeClickListener listener)
   {
      this.listener = listener;
   }

   @Override
   public final void run()
   {
      listener.recovery.onNeutral();
      listener.recovery.showAdvancedBackupDialog();
   }
}
