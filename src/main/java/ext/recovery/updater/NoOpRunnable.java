/*
 * run has an empty body, so running it has no effect, and the Recovery it holds is not used here.
 */
package ext.recovery.updater;

final class NoOpRunnable implements Runnable
{
   final Recovery recovery;

   NoOpRunnable(Recovery recovery)
   {
      this.recovery = recovery;
   }

   @Override
   public final void run()
   {
   }
}
