/*
 * Returns the listener's Recovery to neutral and then sets the static Recovery.currentDialog to
 * null.
 */
package ext.recovery.updater;

final class ResetDialogRunnable implements Runnable
{
   final ResetDialogClickListener listener;

   ResetDialogRunnable(ResetDialogClickListener listener)
   {
      this.listener = listener;
   }

   @Override
   public final void run()
   {
      listener.recovery.onNeutral();
      Recovery.currentDialog = null;
   }
}
