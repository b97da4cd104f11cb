/*
 * Called by ResetConfirmClickListener after resetState; its only step is onNeutral on that
 * listener's Recovery.
 */
package ext.recovery.updater;

final class ResetConfirmRunnable implements Runnable
{
   final ResetConfirmClickListener listener;

   ResetConfirmRunnable(ResetConfirmClickListener listener)
   {
      this.listener = listener;
   }

   @Override
   public final void run()
   {
      listener.recovery.onNeutral();
   }
}
