/*
 * Handles the restore dialog's confirm button. Checkbox states are copied into the shared
 * BackupChooser.restoreChoices map, optional format and finish steps are queued on backupHelper,
 * and then either a full or a partial restore is queued. When something is restored, the choices
 * are saved to preferences and FinishRestoreRunnable returns the result. Otherwise the helper is
 * reset and NothingSelectedRunnable reports it.
 */
package ext.recovery.updater;

import android.content.DialogInterface;
import android.content.SharedPreferences;

final class RestoreClickListener implements DialogInterface.OnClickListener
{
	final BackupChooser chooser;
	private final BackupEntry option;
	/**
	 * Index of the first restore item that counts as a part to restore; checks on items before it
	 * do not count as a selection.
	 */
	private final int startIndex;
	/**
	 * Must be at least as long as restoreItems, because each choice value is saved under keys[i].
	 */
	private final String[] keys;

	RestoreClickListener( BackupChooser chooser, BackupEntry option, final int startIndex, final String[] keys )
	{
		this.chooser = chooser;
		this.option = option;
		this.startIndex = startIndex;
		this.keys = keys;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		boolean selectionMade = false;
        UpdaterUtils.applyActivityLanguage(chooser);
        // Each item label becomes a map key; a label repeated later in restoreItems overwrites the
        // earlier choice.
        for(int i = 0; i < chooser.restoreItems.length; i++)
            BackupChooser.restoreChoices.put((String)chooser.restoreItems[i], chooser.restoreChecked[i]);
        if(BackupChooser.prefs.getBoolean("app_use_advanced_mode", false))
        {
	        // The format step needs advanced mode, a recovery newer than 220.0.0 and an ext3
	        // superwipe entry; ext3 wins when both ext3 and ext4 are checked.
	        if(DeviceInfo.isVersionNewer("220.0.0") && BackupChooser.restoreChoices.containsKey(BackupChooser.dataPool.getString(R.string.recovery_dlg_superwipe_ext3)))
	        {
	            if(BackupChooser.restoreChoices.get(BackupChooser.dataPool.getString(R.string.recovery_dlg_superwipe_ext3)))
	                BackupChooser.backupHelper.addExt3Format();
	            else if(BackupChooser.restoreChoices.get(BackupChooser.dataPool.getString(R.string.recovery_dlg_superwipe_ext4)))
	                BackupChooser.backupHelper.addExt4Format();
	        }
        }
        if(BackupChooser.restoreChoices.get(chooser.getString(R.string.restore_dlg_backup)))
        {
            // backupFirst makes FinishRestoreRunnable return a backup result instead of rebooting.
            BackupChooser.backupFirst = true;
            final SharedPreferences.Editor editor = BackupChooser.prefs.edit();
            editor.putBoolean("recovery_install_backup_current", true);
            editor.commit();
        }
        else
            BackupChooser.backupFirst = false;
        if(BackupChooser.restoreChoices.get(chooser.getString(R.string.recovery_dlg_stay)))
            BackupChooser.backupHelper.addFinish();
        final boolean wim = (BackupChooser.restoreChoices.containsKey(chooser.getString(R.string.restore_dlg_wimax)) ? BackupChooser.restoreChoices.get(chooser.getString(R.string.restore_dlg_wimax)) : false);
        // Advanced mode restores only the selected parts unless everything is chosen without wimax
        if(BackupChooser.prefs.getBoolean("app_use_advanced_mode", false) && (!BackupChooser.prefs.getBoolean("app_use_advanced_mode", false) || !BackupChooser.restoreChoices.get(chooser.getString(R.string.restore_dlg_all)) || wim))
        {
        	if(BackupChooser.prefs.getBoolean("app_use_advanced_mode", false))
        	{
        		// For example, with startIndex 3 and six items, only a check on item 3, 4 or 5
        		// sets selectionMade.
        		for(int i = startIndex; i < chooser.restoreItems.length; i++)
        			if(chooser.restoreChecked[i])
        				selectionMade = true;
        		if(selectionMade)
        			BackupChooser.backupHelper.addRestore(option.getPath(), BackupChooser.restoreChoices);
        	}
        }
        else        	
        {
            // A full restore always counts as a selection, even if no box is checked; outside
            // advanced mode this branch is always taken.
            selectionMade = true;
            BackupChooser.backupHelper.addFullRestore(option.getPath());
        }
        if(selectionMade)
        {
        	final SharedPreferences.Editor editor = BackupChooser.prefs.edit();
            // Checkbox states are saved only when a restore was queued, each under keys[i].
            for(int i = 0; i < chooser.restoreItems.length; i++)
                editor.putBoolean(keys[i], chooser.restoreChecked[i]);
            editor.commit();
        	final Runnable finishOperation = new FinishRestoreRunnable(this);
        	finishOperation.run();
        	return;
        }
        else
        {
        	// The helper is reset because format or finish steps may already have been queued
        	// earlier in this click.
        	BackupChooser.backupHelper.reset();
            final Runnable nothingSelected = new NothingSelectedRunnable(this);
            nothingSelected.run();
        }
    }
}
