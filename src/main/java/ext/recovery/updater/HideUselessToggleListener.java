/*
 * Toggle handler that stores the hide-useless choice on the chooser, persists it to shared
 * preferences and then forces a fresh scan of the current directory behind a progress dialog.
 */
package ext.recovery.updater;

import android.content.SharedPreferences;
import android.widget.CompoundButton;

import java.util.ArrayList;

final class HideUselessToggleListener implements CompoundButton.OnCheckedChangeListener {

   final FileChooser chooser;

   HideUselessToggleListener(FileChooser chooser) {
      this.chooser = chooser;
   }

   @Override
   public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
      chooser.hideUseless = isChecked;
      // Save user preference to disk
      SharedPreferences.Editor editor = chooser.prefs.edit();
      editor.putBoolean("app_hide_useless", isChecked);
      // commit() writes synchronously, so the preference is already on disk when the rescan
      // starts.
      editor.commit();
      // Force new directory scan
      FileChooser.progressDialog = DialogHelper.createProgressDialog(chooser, chooser.getString(R.string.file_dlg_prepare), chooser.getString(R.string.file_dlg_gather));
      // Dropping the cached per-level listings keeps the up button from reusing listings built
      // under the old setting.
      FileChooser.dirHistory = new ArrayList<>();
      FileChooser.progressDialog.show();
      chooser.startScan();
   }
}
