/*
 * Dialog button listener that runs the given Runnable only when the supplied activity implements
 * NeutralCallback. For any other activity the click does nothing beyond the dialog's own default
 * handling.
 */
package ext.recovery.updater;

import android.app.Activity;
import android.content.DialogInterface;

final class ConditionalRunClickListener implements DialogInterface.OnClickListener {
   private final Activity activity;
   private final Runnable runnable;

   ConditionalRunClickListener(Activity activity, Runnable runnable) {
      this.activity = activity;
      this.runnable = runnable;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      if(this.activity instanceof NeutralCallback) {
         this.runnable.run();
      }
   }
}
