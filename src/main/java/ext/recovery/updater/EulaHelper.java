/*
 * Shows the license dialog until the user accepts it, keeping acceptance as the eula.accepted flag
 * in the private "eula" preferences. checkEula returns true when the flag is set. Otherwise it
 * builds the dialog from the bundled license asset, wires the accept, refuse and cancel listeners,
 * and returns false.
 */
package ext.recovery.updater;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;

final class EulaHelper {
   /**
    * Reads the asset line by line and ends each line with a newline. An IOException yields an
    * empty string, and the reader is closed in every case.
    */
   private static CharSequence readLicense(Activity activity) {
      BufferedReader in = null;

      CharSequence license;
      try {
         in = new BufferedReader(new InputStreamReader(activity.getAssets().open("LICENSE_4EXT_Recovery_Control")));
         String line;
         StringBuilder view = new StringBuilder();

         while((line = in.readLine()) != null) {
            view.append(line).append('\n');
         }

         license = view;
      } catch (IOException e) {
         return "";
      } finally {
         closeQuietly(in);
      }

      return license;
   }

   /**
    * Close errors are ignored, and a null argument, as when open() failed, is skipped.
    */
   private static void closeQuietly(Closeable closeable) {
      if(closeable != null) {
         try {
            closeable.close();
         } catch (IOException e) {
            ;
         }
      }

   }

   /**
    * A false result means the dialog is now showing and the caller must wait. Acceptance arrives
    * later through onAccept, while refusal or cancel finishes the control.
    */
   static boolean checkEula(RecoveryControl activity) {
      final SharedPreferences preferences = activity.getSharedPreferences("eula", Activity.MODE_PRIVATE);
      if(!preferences.getBoolean("eula.accepted", false)) {
         AlertDialog.Builder builder = new AlertDialog.Builder(activity);
         builder.setTitle(R.string.eula_title);
         builder.setCancelable(true);
         builder.setPositiveButton(R.string.eula_accept, new EulaAcceptListener(preferences, activity));
         builder.setNegativeButton(R.string.eula_refuse, new EulaRefuseListener(activity));
         builder.setOnCancelListener(new EulaCancelListener(activity));
         CharSequence license = readLicense(activity);
         builder.setMessage(license);
         builder.create().show();
         return false;
      } else {
         return true;
      }
   }
}
