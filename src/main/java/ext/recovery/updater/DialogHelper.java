/*
 * Static factories for the app's dialogs and toasts. The message, yes/no confirm and indeterminate
 * progress dialogs are built non-cancelable and returned unshown. showMessageDialog shows its
 * dialog at once, and showToast shows a long toast. Button clicks go through the small listener
 * classes, which either run a given Runnable or call back into the activity.
 */
package ext.recovery.updater;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.widget.Toast;

public final class DialogHelper {
   /**
    * OK runs action, and because the dialog cannot be cancelled it is the only way to close it.
    * The caller must call show() on the result.
    */
   public static AlertDialog createMessageDialog(Activity activity, String message, Runnable action) {
      AlertDialog.Builder builder = new AlertDialog.Builder(activity);
      builder.setMessage(message)
          .setCancelable(false)
          .setPositiveButton("OK", new RunnableClickListener(action));
      return builder.create();
   }

   /**
    * The Yes and No labels come from string resources. Each button runs its own Runnable, so
    * neither may be null.
    */
   public static AlertDialog createConfirmDialog(Activity activity, String message, Runnable yesAction, Runnable noAction) {
      AlertDialog.Builder builder = new AlertDialog.Builder(activity);
      builder.setMessage(message)
          .setCancelable(false)
          .setPositiveButton(activity.getString(R.string.yes), new PositiveClickListener(yesAction))
          .setNegativeButton(activity.getString(R.string.no), new NegativeClickListener(noAction));

      return builder.create();
   }

   /**
    * Neither back nor an outside touch closes it, so the caller must dismiss it when the work
    * ends.
    */
   public static ProgressDialog createProgressDialog(Activity activity, String title, String message) {
      ProgressDialog progressDialog = new ProgressDialog(activity);
      progressDialog.setTitle(title);
      progressDialog.setMessage(message);
      progressDialog.setCanceledOnTouchOutside(false);
      progressDialog.setCancelable(false);
      progressDialog.setIndeterminate(true);
      return progressDialog;
   }

   /**
    * A null message is skipped instead of being passed to Toast.
    */
   public static void showToast(Activity activity, String message) {
      if(message != null) {
         Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
      }
   }

   /**
    * Shown immediately. OK calls onNeutral only when the activity implements NeutralCallback.
    */
   public static AlertDialog showMessageDialog(Activity activity, String message) {
      AlertDialog.Builder builder = new AlertDialog.Builder(activity);
      builder.setMessage(message)
          .setCancelable(false)
          .setNeutralButton("OK", new OkClickListener(activity));
      AlertDialog alert = builder.create();
      alert.show();
      return alert;
   }
}
