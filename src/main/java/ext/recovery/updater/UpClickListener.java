/*
 * Handles the file chooser's up button using the static dirHistory, a stack of listings whose last
 * entry backs the list. When a cached parent listing exists, it is shown directly. Otherwise, a
 * parent under external storage makes the chooser rescan from the storage root, and any other
 * parent clears the state and finishes the activity.
 */
package ext.recovery.updater;

import android.view.View;

import java.io.File;
import java.util.List;

final class UpClickListener implements View.OnClickListener {

   final FileChooser chooser;

   UpClickListener(FileChooser chooser) {
      this.chooser = chooser;
   }

   @Override
   public final void onClick(View v) {
      // With more than one level cached, the parent's listing is reused without a rescan; a scan
      // still running is dropped, and the level shown, its parent's, stays.
      boolean scanning = FileChooser.dropScan();
      // Without a running scan, two entries are needed. For example, with history [root, sub]
      // while viewing sub, the last entry is popped and the root listing is shown.
      if (FileChooser.dirHistory.size() > (scanning ? 0 : 1)) {
         FileChooser.currentDir = new File(FileChooser.currentDir.getParent());
         if (!scanning)
            FileChooser.dirHistory.remove(FileChooser.dirHistory.size() - 1);
         chooser.adapter = new FileChooserAdapter(chooser, (List<FileEntry>) FileChooser.dirHistory.get(FileChooser.dirHistory.size() - 1));
         chooser.setListAdapter(chooser.adapter);
         chooser.currDirView.setText(chooser.getString(R.string.filechooser_current_dir) + " " + FileChooser.currentDir.getName());
      } else {
         // A substring test on the parent path, so every parent inside the storage root jumps
         // straight to the root with a fresh scan.
         if (FileChooser.currentDir.getParent().contains(DeviceInfo.getExternalStorageDir())) {
            if (FileChooser.dirHistory.size() == 1)
               FileChooser.dirHistory.clear();
            FileChooser.currentDir = new File(DeviceInfo.getExternalStorageDir());
            chooser.startScan();
            String externalStorageDirName = new File(FileChooser.currentDir.getPath()).getName();
            chooser.currDirView.setText(chooser.getString(R.string.filechooser_current_dir) + " " + externalStorageDirName);
         } else {
            // The static state outlives the activity, so it is reset before finishing.
            FileChooser.currentDir = null;
            if (FileChooser.dirHistory.size() != 0)
               FileChooser.dirHistory.clear();
            FileChooser.currentDir = null;
            chooser.finish();
         }
      }
   }
}
