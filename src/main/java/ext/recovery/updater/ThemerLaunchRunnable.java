/*
 * Callback for the preview prompt. It runs the chooser's neutral handler, opens Themer on the
 * extracted theme directory with request code 0 and shows a toast about changing colors.
 */
package ext.recovery.updater;

import android.content.Intent;

final class ThemerLaunchRunnable implements Runnable {

   final InstallMessageHandler handler;

   ThemerLaunchRunnable(InstallMessageHandler h) {
      handler = h;
   }

   @Override
   public final void run() {
      handler.chooser.onNeutral();
      Intent i = new Intent(handler.chooser, Themer.class);
      i.putExtra("custom_location", DeviceInfo.getAppDir() + "/.tmp/currentTheme");
      handler.chooser.startActivityForResult(i, 0);
      DialogHelper.showToast(handler.chooser.self,
            handler.chooser.getString(R.string.theme_install_change_color_info));
   }
}
