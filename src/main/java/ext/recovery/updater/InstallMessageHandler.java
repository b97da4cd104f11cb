/*
 * Turns each message code posted by the theme install task into dialogs on the file chooser. Each
 * code is a string resource id, which doubles as the dialog text and is also stored in the static
 * installReport. Progress codes show or retitle the shared, non-cancelable prepareDialog. Result
 * codes first dismiss the open dialogs and then show an alert. Two of these alerts carry a
 * callback, one that continues to the themer and one that finishes the activity. Unzip failures
 * also delete the temporary theme directory.
 */
package ext.recovery.updater;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;

import java.io.File;

final class InstallMessageHandler extends Handler {

   final FileChooser chooser;
   /**
    * Title of the most recent progress stage; each progress case overwrites it.
    */
   public String title = "";
   public String statusText = "";
   public String detailText = "";

   /**
    * Calling super() with no Looper binds this handler to the constructing thread's Looper, so it
    * must be created on a thread that has one; messages are then handled on that thread.
    */
   public InstallMessageHandler(FileChooser fc) {
      super();
      chooser = fc;
      title = "";
      statusText = "";
      detailText = "";
   }

   @Override
   public final void handleMessage(Message msg) {
      // Runs before every getString below, so whatever language it applies to the chooser is used
      // for the dialog texts.
      UpdaterUtils.applyActivityLanguage(chooser);
      // Set before the switch, so codes that no case handles are still recorded.
      FileChooser.installReport = msg.what;
      switch (msg.what) {
         case R.string.message_theme_processing:
            title = chooser.getString(R.string.message_theme_processing);
            // Both branches build the same dialog. The first one dismisses the open dialogs before
            // it replaces the existing prepareDialog.
            if (FileChooser.prepareDialog != null) {
               FileChooser.dismissDialogs();
               FileChooser.prepareDialog = new ProgressDialog(chooser.self);
               FileChooser.prepareDialog.setTitle(title);
               FileChooser.prepareDialog.setCancelable(false);
               FileChooser.prepareDialog.setCanceledOnTouchOutside(false);
               FileChooser.prepareDialog.show();
            } else {
               FileChooser.prepareDialog = new ProgressDialog(chooser.self);
               FileChooser.prepareDialog.setTitle(title);
               FileChooser.prepareDialog.setCancelable(false);
               FileChooser.prepareDialog.setCanceledOnTouchOutside(false);
               FileChooser.prepareDialog.show();
            }
            break;
         case R.string.message_unzip_ok:
            FileChooser.dismissDialogs();
            // The preview prompt, whose callback is ThemerLaunchRunnable, appears only outside the
            // ng-theme flow.
            if (!FileChooser.fromNgTheme) {
               Runnable r = new ThemerLaunchRunnable(this);
               FileChooser.alertDialog = DialogHelper.createMessageDialog(chooser, chooser.getString(R.string.theme_install_preview), r);
               FileChooser.alertDialog.show();
            }
            break;
         // Both unzip failure codes show the same generic message.
         case R.string.message_theme_unzip_notok:
         case R.string.message_unzip_notok:
            FileChooser.dismissDialogs();
            FileChooser.alertDialog = DialogHelper.showMessageDialog(chooser.self, chooser.getString(R.string.message_unzip_notok));
            FileChooser.alertDialog.show();
            // Removes the partial extraction after the alert is up; a failed delete is ignored.
            try { // clean up temp directory
               FileOps.deleteRecursive(new File(DeviceInfo.getAppDir() + "/.tmp/currentTheme"));
            } catch (Exception e) {
            }
            break;
         case R.string.message_theme_compatibility_check:
            title = chooser.getString(R.string.message_theme_compatibility_check);
            // Unlike the processing case, an existing dialog is reused and only retitled, with no
            // dismiss first.
            if (FileChooser.prepareDialog == null)
               FileChooser.prepareDialog = new ProgressDialog(chooser.self);
            FileChooser.prepareDialog.setTitle(title);
            FileChooser.prepareDialog.setCancelable(false);
            FileChooser.prepareDialog.setCanceledOnTouchOutside(false);
            FileChooser.prepareDialog.show();
            break;
         case R.string.message_theme_compatibility_check_unsupported_res:
            FileChooser.dismissDialogs();
            FileChooser.alertDialog = DialogHelper.showMessageDialog(chooser.self,
                  chooser.getString(R.string.message_theme_compatibility_check_unsupported_res));
            FileChooser.alertDialog.show();
            break;
         case R.string.message_theme_uninstalling:
         case R.string.message_theme_installing_ng_theme:
            // Both codes title the dialog with their own resource text, taken directly from
            // msg.what.
            title = chooser.getString(msg.what);
            if (FileChooser.prepareDialog == null)
               FileChooser.prepareDialog = new ProgressDialog(chooser.self);
            FileChooser.prepareDialog.setTitle(title);
            FileChooser.prepareDialog.setCancelable(false);
            FileChooser.prepareDialog.setCanceledOnTouchOutside(false);
            FileChooser.prepareDialog.show();
            break;
         case R.string.message_theme_installing_ng_theme_fail:
            FileChooser.dismissDialogs();
            FileChooser.alertDialog = DialogHelper.showMessageDialog(chooser.self,
                  chooser.getString(R.string.message_theme_installing_ng_theme_fail));
            FileChooser.alertDialog.show();
            break;
         case R.string.message_theme_installing_ng_theme_failed_to_get_metrics:
            FileChooser.dismissDialogs();
            FileChooser.alertDialog = DialogHelper.showMessageDialog(chooser.self,
                  chooser.getString(R.string.message_theme_installing_ng_theme_failed_to_get_metrics));
            FileChooser.alertDialog.show();
            break;
         case R.string.message_theme_installing_ng_theme_success:
            FileChooser.dismissDialogs();
            // The callback passed with the success alert is FinishActivityRunnable, which runs
            // onNeutral and finishes the chooser.
            Runnable r = new FinishActivityRunnable(this);
            FileChooser.alertDialog = DialogHelper.createMessageDialog(chooser.self,
                  chooser.getString(R.string.message_theme_installing_ng_theme_success), r);
            FileChooser.alertDialog.show();
            break;
      }
   }
}
