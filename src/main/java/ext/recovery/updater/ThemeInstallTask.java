/*
 * Background installer for a theme archive that reports each stage to the handler as a message
 * whose what is a string resource id. It first extracts the png icons and a property file into a
 * temporary currentTheme directory. The plain flow stops after reporting success, leaving the
 * files for the preview. The ng-theme flow instead checks one icon's size against the display,
 * removes any installed theme and installs the extracted one. Each stage sets pendingMessage,
 * keeps a copy in resultMessage and calls sendPendingMessage.
 */
package ext.recovery.updater;

import android.app.ListActivity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import java.io.File;

final class ThemeInstallTask extends WorkerThread {

   final FileChooser chooser;
   private File themeFile;

   public ThemeInstallTask(FileChooser chooser, Handler h, ListActivity a, File themeFile) {
      super(h, a);
      this.chooser = chooser;
      this.themeFile = themeFile;
   }

    @Override
    public final void run() {
      // Announces processing first, so the progress dialog is up before any extraction work
      // starts.
      pendingMessage = Message.obtain(handler, R.string.message_theme_processing);
      resultMessage = Message.obtain(pendingMessage);
      sendPendingMessage();
      try {
         // mkdirs also creates currentTheme itself, which is the target of the property extraction
         // below.
         File zipTmpDir = new File(DeviceInfo.getAppDir() + "/.tmp/currentTheme/icons");
         if (!zipTmpDir.exists())
            zipTmpDir.mkdirs();
         ZipExtractor iconUnzipper = new ZipExtractor(themeFile.getAbsolutePath(),
               zipTmpDir.getAbsolutePath());
         ZipExtractor propUnzipper = new ZipExtractor(themeFile.getAbsolutePath(),
               DeviceInfo.getAppDir() + "/.tmp/currentTheme");
         // && binds tighter than ||, so this reads (icons and 4ext.prop) or (ng flow and
         // theme.prop). The png extraction always runs first, which the icon check below relies
         // on. theme.prop is tried only when the first pair fails.
         if (iconUnzipper.extractMatching(".png") && propUnzipper.extractMatching("4ext.prop")
         || FileChooser.fromNgTheme && propUnzipper.extractMatching("theme.prop")) {
            // The plain flow ends here without cleanup, because the themer preview reads the
            // extracted files.
            if (!FileChooser.fromNgTheme) {
               pendingMessage = Message.obtain(handler, R.string.message_unzip_ok);
               resultMessage = Message.obtain(pendingMessage);
               sendPendingMessage();
            } else {
               pendingMessage = Message.obtain(handler, R.string.message_theme_compatibility_check);
               resultMessage = Message.obtain(pendingMessage);
               sendPendingMessage();
               BitmapFactory.Options op = new BitmapFactory.Options();
               op.inScaled = false;
               // Reference image whose size must match the screen. decodeFile returns null when
               // the file is missing or cannot be decoded.
               Bitmap bm = BitmapFactory.decodeFile(DeviceInfo.getAppDir() + "/.tmp/currentTheme/icons/icon_clockwork.png");
               String deviceHeight = DeviceInfo.getDeviceAttribute("display_height");
               String deviceWidth = DeviceInfo.getDeviceAttribute("display_width");
               // A missing display attribute or a missing icon leads to the failed-to-get-metrics
               // branch.
               if (deviceHeight != null && deviceWidth != null && bm != null) {
                  // Each icon dimension may exceed the display's by at most 5 pixels and never
                  // fall short. For a 720-wide display, widths from 720 to 725 pass, while 719 and
                  // 726 fail. A non-numeric attribute throws and ends in the outer catch.
                  if ((bm.getWidth() >= Integer.parseInt(deviceWidth) && bm.getWidth() <= Integer.parseInt(deviceWidth) + 5)
                        && (bm.getHeight() >= Integer.parseInt(deviceHeight) && bm.getHeight() <= Integer.parseInt(deviceHeight) + 5)) {
                     // Check for existing custom theme and uninstall if needed
                     new ThemeManager((DataPool) chooser.getApplication());
                     if (ThemeManager.themeExists()) {
                        pendingMessage = Message.obtain(handler, R.string.message_theme_uninstalling);
                        resultMessage = Message.obtain(pendingMessage);
                        sendPendingMessage();
                        try {
                           // Waits one second after announcing the uninstall before deleting. An
                           // interrupt only shortens the wait.
                           Thread.sleep(1000);
                        } catch (Exception e) {
                           // NOP
                        }
                        ThemeManager.deleteAllThemeDirs();
                     }
                     pendingMessage = Message.obtain(handler, R.string.message_theme_installing_ng_theme);
                     resultMessage = Message.obtain(pendingMessage);
                     sendPendingMessage();
                     // Extraction reads from the temporary directory, so cleanup has to come after
                     // it in both branches.
                     if (ThemeManager.extractTheme(DeviceInfo.getAppDir() + "/.tmp/currentTheme")) {
                        pendingMessage = Message.obtain(handler, R.string.message_theme_installing_ng_theme_success);
                        resultMessage = Message.obtain(pendingMessage);
                        sendPendingMessage();
                        // Cleanup
                        try { // clean up temp directory
                           FileOps.deleteRecursive(new File(DeviceInfo.getAppDir() + "/.tmp/currentTheme"));
                        } catch (Exception e) {
                        }
                     } else {
                        pendingMessage = Message.obtain(handler, R.string.message_theme_installing_ng_theme_fail);
                        resultMessage = Message.obtain(pendingMessage);
                        sendPendingMessage();
                        // Cleanup
                        try { // clean up temp directory
                           FileOps.deleteRecursive(new File(DeviceInfo.getAppDir() + "/.tmp/currentTheme"));
                        } catch (Exception e) {
                        }
                     }
                  } else {
                     pendingMessage = Message.obtain(handler, R.string.message_theme_compatibility_check_unsupported_res);
                     resultMessage = Message.obtain(pendingMessage);
                     sendPendingMessage();
                     // Cleanup
                     try { // clean up temp directory
                        FileOps.deleteRecursive(new File(DeviceInfo.getAppDir() + "/.tmp/currentTheme"));
                     } catch (Exception e) {
                     }
                  }
               } else {
                  // Cleanup
                  try { // clean up temp directory
                     FileOps.deleteRecursive(new File(DeviceInfo.getAppDir() + "/.tmp/currentTheme"));
                  } catch (Exception e) {
                  }
                  pendingMessage = Message.obtain(handler, R.string.message_theme_installing_ng_theme_failed_to_get_metrics);
                  resultMessage = Message.obtain(pendingMessage);
                  sendPendingMessage();
               }
            }
         } else {
            // Cleanup
            try { // clean up temp directory
               FileOps.deleteRecursive(new File(DeviceInfo.getAppDir() + "/.tmp/currentTheme"));
            } catch (Exception e) {
            }
            pendingMessage = Message.obtain(handler, R.string.message_theme_unzip_notok);
            resultMessage = Message.obtain(pendingMessage);
            sendPendingMessage();
         }
      } catch (Exception e) {
         // Any exception ends here. This path leaves the temporary directory in place, and the
         // handler's unzip_notok case removes it.
         pendingMessage = Message.obtain(handler, R.string.message_unzip_notok);
         resultMessage = Message.obtain(pendingMessage);
         sendPendingMessage();
      }
   }
}
