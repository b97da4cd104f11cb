/*
 * Applies a finished directory listing to the chooser. It wraps the entries in a new adapter,
 * shows the current directory's name in the header and dismisses the progress dialogs.
 */
package ext.recovery.updater;

import java.io.File;
import java.util.List;

final class ListUpdateRunnable implements Runnable {

   final FileChooser chooser;
   private List<FileEntry> files = null;

   ListUpdateRunnable(FileChooser fc, List<FileEntry> fileList) {
      chooser = fc;
      files = fileList;
   }

   @Override
   public final void run() {
      chooser.adapter = new FileChooserAdapter(chooser, files);
      chooser.setListAdapter(chooser.adapter);
      // When no current directory is set, the header keeps its old text.
      if (FileChooser.currentDir != null && FileChooser.currentDir.getName() != null)
         chooser.currDirView.setText(chooser.getString(R.string.filechooser_current_dir) + " " + FileChooser.currentDir.getName());
      FileChooser.dismissDialogs();
   }
}
