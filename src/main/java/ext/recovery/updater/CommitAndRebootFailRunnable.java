/*
 * Runs when building the script fails in RebootChoiceClickListener, returning to neutral and
 * showing the localized commit_and_reboot_fail message.
 */
package ext.recovery.updater;

final class CommitAndRebootFailRunnable implements Runnable
{
   final RebootChoiceClickListener listener;

   CommitAndRebootFailRunnable(RebootChoiceClickListener listener)
   {
      this.listener = listener;
   }

   @Override
   public final void run()
   {
      listener.recovery.onNeutral();
      listener.recovery.showAlert(listener.recovery.getString(R.string.commit_and_reboot_fail));
   }
}
