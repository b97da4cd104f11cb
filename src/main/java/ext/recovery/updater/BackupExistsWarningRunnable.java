/*
 * Reports a duplicate name from BackupStartClickListener; unlike BackupExistsRunnable it leaves
 * the shared state and currentDialog alone and passes true to prepareAlert.
 */
package ext.recovery.updater;

final class BackupExistsWarningRunnable implements Runnable
{
   final BackupStartClickListener listener;

   BackupExistsWarningRunnable(BackupStartClickListener listener)
   {
      this.listener = listener;
   }

   @Override
   public final void run()
   {
      listener.recovery.onNeutral();
      listener.recovery.prepareAlert("Backup already exists! Please choose another name!", true);
   }
}
