/*
 * Dialog callback that runs the chooser's neutral handler and then closes the file chooser
 * activity.
 */
package ext.recovery.updater;

final class FinishActivityRunnable implements Runnable {

   final InstallMessageHandler handler;

   FinishActivityRunnable(InstallMessageHandler h) {
      handler = h;
   }

   @Override
   public final void run() {
      handler.chooser.onNeutral();
      handler.chooser.finish();
   }
}
