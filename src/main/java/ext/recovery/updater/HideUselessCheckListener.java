/*
 * Toggles hiding of useless entries in the zip chooser. The flag is set on the chooser and saved
 * as app_hide_useless, then the listing is rebuilt from scratch behind a progress dialog.
 */
package ext.recovery.updater;

import android.content.SharedPreferences;
import android.widget.CompoundButton;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

final class HideUselessCheckListener implements CompoundButton.OnCheckedChangeListener
{
	final ZipChooser chooser;

	HideUselessCheckListener( ZipChooser chooser )
	{
		this.chooser = chooser;
	}
    
	@Override
	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		chooser.hideUseless = isChecked;
		final SharedPreferences.Editor editor = chooser.prefs.edit();
		editor.putBoolean("app_hide_useless", isChecked);
		editor.commit();
		ZipChooser.progressDialog = DialogHelper.createProgressDialog(chooser, chooser.getString(R.string.file_dlg_prepare), 
				chooser.getString(R.string.file_dlg_gather));
		// History is replaced by an empty list, so the rescan starts with no earlier levels.
		ZipChooser.dirHistory = new ArrayList<List<FileEntry>>();    
		ZipChooser.progressDialog.show();    		
		chooser.startScan();
	}	
}
