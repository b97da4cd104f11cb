/*
 * Neutral-button listener from DialogHelper.showMessageDialog. It calls onNeutral on the activity
 * only if the activity implements NeutralCallback, so other activities just see the dialog close.
 */
package ext.recovery.updater;

import android.app.Activity;
import android.content.DialogInterface;

final class OkClickListener implements DialogInterface.OnClickListener {
   private final Activity activity;

   OkClickListener(Activity activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      if(this.activity instanceof NeutralCallback) {
         ((NeutralCallback)this.activity).onNeutral();
      }
   }
}
