/*
 * Rejects a bad folder name from CreateBackupClickListener, clearing the shared Recovery state and
 * currentDialog before queuing the error alert with a false flag.
 */
package ext.recovery.updater;

final class InvalidFolderNameRunnable implements Runnable
{
   final CreateBackupClickListener listener;

   InvalidFolderNameRunnable(CreateBackupClickListener listener)
   {
      this.listener = listener;
   }

   @Override
   public final void run()
   {
      Recovery.resetState();

      listener.recovery.onNeutral();
      Recovery.currentDialog = null;
      listener.recovery.prepareAlert("Error! This is no valid folder name!", false);
   }
}
