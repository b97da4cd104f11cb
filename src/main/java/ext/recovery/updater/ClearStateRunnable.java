/*
 * Called from ClearStateClickListener after resetState; it only calls onNeutral on the listener's
 * Recovery.
 */
package ext.recovery.updater;

final class ClearStateRunnable implements Runnable
{
   final ClearStateClickListener listener;

   ClearStateRunnable(ClearStateClickListener listener)
   {
      this.listener = listener;
   }

   @Override
   public final void run()
   {
      listener.recovery.onNeutral();
   }
}
