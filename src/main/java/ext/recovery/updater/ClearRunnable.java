/*
 * Run by ClearClickListener after the state reset; it calls onNeutral on that listener's Recovery.
 */
package ext.recovery.updater;

final class ClearRunnable implements Runnable
{
   final ClearClickListener listener;

   ClearRunnable(ClearClickListener listener)
   {
      this.listener = listener;
   }

   @Override
   public final void run()
   {
      listener.recovery.onNeutral();
   }
}
