/*
 * Reports a duplicate backup name from CreateBackupClickListener, clearing the shared Recovery
 * state and Recovery.currentDialog before queuing the alert with a false flag.
 */
package ext.recovery.updater;

final class BackupExistsRunnable implements Runnable
{
   final CreateBackupClickListener listener;

   BackupExistsRunnable(CreateBackupClickListener listener)
   {
      this.listener = listener;
   }

   @Override
   public final void run()
   {
      Recovery.resetState();

      listener.recovery.onNeutral();
      Recovery.currentDialog = null;
      listener.recovery.prepareAlert("Error! A backup with that name already exists!", false);
   }
}
