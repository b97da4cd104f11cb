/*
 * Failure path for CommitClickListener: it returns to neutral and then shows the localized
 * recovery_commit_fail text as an alert.
 */
package ext.recovery.updater;

final class CommitFailRunnable implements Runnable
{
   final CommitClickListener listener;

   CommitFailRunnable(CommitClickListener listener)
   {
      this.listener = listener;
   }

   @Override
   public final void run()
   {
      listener.recovery.onNeutral();
      listener.recovery.showAlert(listener.recovery.getString(R.string.recovery_commit_fail));
   }
}
