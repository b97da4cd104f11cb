/*
 * Positive-button listener of the license dialog. It records acceptance in the given preferences
 * and then notifies the control through onAccept when the control is an AcceptCallback.
 */
package ext.recovery.updater;

import android.content.DialogInterface;
import android.content.SharedPreferences;

final class EulaAcceptListener implements DialogInterface.OnClickListener {
   private final SharedPreferences preferences;
   private final RecoveryControl control;

   EulaAcceptListener(SharedPreferences preferences, RecoveryControl control) {
      this.preferences = preferences;
      this.control = control;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      // commit() writes synchronously, so the flag is stored before onAccept runs, and checkEula
      // returns true from then on.
      this.preferences.edit().putBoolean("eula.accepted", true).commit();
      if(this.control instanceof AcceptCallback) {
         this.control.onAccept();
      }

   }
}
