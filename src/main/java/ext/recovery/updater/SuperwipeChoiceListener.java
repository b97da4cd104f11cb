/*
 * Keeps the install options list consistent as entries are toggled. Each toggle is recorded in
 * installOptions, and when the options are enabled, some choices exclude others. Checking one
 * superwipe variant clears the other. Checking either superwipe clears the four separate format
 * and wipe entries, and checking any of those four clears both superwipe variants. Each clear is
 * made both in installOptions and in the dialog's list view so the checkmarks match, and the
 * options are passed to save with a fresh preferences editor after every click.
 */
package ext.recovery.updater;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;

final class SuperwipeChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
	final Recovery owner;
	SuperwipeChoiceListener(Recovery owner) { this.owner = owner; }
	public final void onClick(DialogInterface d, int which, boolean isChecked) {
		owner.installOptions.setChoice(which, isChecked);
		SharedPreferences.Editor e = owner.prefs.edit();
		if (owner.installOptions.isEnabled()) {
			// Only a check, never an uncheck, triggers a clear.
			if ((owner.installOptions.indexOf("recovery_install_superwipe_ext3") == which) && isChecked) {
				owner.installOptions.unset("recovery_install_superwipe_ext4");
				// This line goes through the shared Recovery.currentDialog rather than d, so
				// currentDialog must refer to this open dialog.
				Recovery.currentDialog.getListView().setItemChecked(owner.installOptions.indexOf("recovery_install_superwipe_ext4"), false);
			} else if ((owner.installOptions.indexOf("recovery_install_superwipe_ext4") == which) && isChecked) {
				owner.installOptions.unset("recovery_install_superwipe_ext3");
				((AlertDialog) d).getListView().setItemChecked(owner.installOptions.indexOf("recovery_install_superwipe_ext3"), false);
			}
			// Example: checking ext4 clears ext3 above, then this branch also clears system, data,
			// cache and dalvik.
			if ((((owner.installOptions.indexOf("recovery_install_superwipe_ext3") == which) || (owner.installOptions.indexOf("recovery_install_superwipe_ext4") == which)) && isChecked)) {
				owner.installOptions.unset("recovery_install_format_system");
				owner.installOptions.unset("recovery_install_wipe_data");
				owner.installOptions.unset("recovery_dlg_format_cache");
				owner.installOptions.unset("recovery_install_wipe_dalvik");
				((AlertDialog) d).getListView().setItemChecked(owner.installOptions.indexOf("recovery_install_format_system"), false);
				((AlertDialog) d).getListView().setItemChecked(owner.installOptions.indexOf("recovery_install_wipe_data"), false);
				((AlertDialog) d).getListView().setItemChecked(owner.installOptions.indexOf("recovery_dlg_format_cache"), false);
				((AlertDialog) d).getListView().setItemChecked(owner.installOptions.indexOf("recovery_install_wipe_dalvik"), false);
			} else if (((owner.installOptions.indexOf("recovery_install_format_system") == which)
					|| (owner.installOptions.indexOf("recovery_install_wipe_data") == which)
					|| (owner.installOptions.indexOf("recovery_install_wipe_dalvik") == which)
					|| (owner.installOptions.indexOf("recovery_dlg_format_cache") == which))
                    && isChecked) {
					((AlertDialog) d).getListView().setItemChecked(owner.installOptions.indexOf("recovery_install_superwipe_ext4"), false);
					((AlertDialog) d).getListView().setItemChecked(owner.installOptions.indexOf("recovery_install_superwipe_ext3"), false);
					// Example: checking wipe data while ext3 was checked unchecks ext3 and ext4 in
					// both the list and the options.
					owner.installOptions.unset("recovery_install_superwipe_ext4");
					owner.installOptions.unset("recovery_install_superwipe_ext3");
			}
        }
        // Runs even when the options are disabled, so the raw toggle from setChoice is still
        // saved.
        owner.installOptions.save(e);
    }
}
