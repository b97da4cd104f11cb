/*
 * Background thread that lists FileChooser's current directory through populateList. Any exception
 * is only printed, and then the thread ends.
 */
package ext.recovery.updater;

final class ScanThread extends Thread {

   final FileChooser chooser;

   private ScanThread(FileChooser filechooser) {
      super();
      chooser = filechooser;
   }

   ScanThread(FileChooser filechooser, byte accessMarker) {
      this(filechooser);
   }

   @Override
   public final void run() {
      try {
         chooser.populateList(FileChooser.currentDir);
      } catch (Exception e) {
         e.printStackTrace();
      }
   }
}
