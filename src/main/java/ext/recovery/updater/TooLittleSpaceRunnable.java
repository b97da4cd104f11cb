/*
 * Reports too little space for BackupStartClickListener, returning to neutral and queuing the
 * localized dlg_backup_too_little_space alert with a true flag.
 */
package ext.recovery.updater;

final class TooLittleSpaceRunnable implements Runnable
{
   final BackupStartClickListener listener;

   TooLittleSpaceRunnable(BackupStartClickListener listener)
   {
      this.listener = listener;
   }

   @Override
   public final void run()
   {
      listener.recovery.onNeutral();
      listener.recovery.prepareAlert(listener.recovery.getString(R.string.dlg_backup_too_little_space), true);
   }
}
