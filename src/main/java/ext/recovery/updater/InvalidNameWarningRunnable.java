/*
 * Rejects a bad name from BackupStartClickListener without resetting state, returning to neutral
 * and queuing the error alert with a true flag.
 */
package ext.recovery.updater;

final class InvalidNameWarningRunnable implements Runnable
{
   final BackupStartClickListener listener;

   InvalidNameWarningRunnable(BackupStartClickListener listener)
   {
      this.listener = listener;
   }

   @Override
   public final void run()
   {
      listener.recovery.onNeutral();
      listener.recovery.prepareAlert("Error! This is no valid folder name!", true);
   }
}
