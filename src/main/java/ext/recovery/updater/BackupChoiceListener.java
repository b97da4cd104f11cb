package ext.recovery.updater;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import java.util.HashMap;

/**
 * Keeps the chooser's checkedItems, the dialog's list view and the stored preferences in step on
 * every tap. idMap maps a string resource id to that item's list position.
 */
final class BackupChoiceListener implements DialogInterface.OnMultiChoiceClickListener {

	final BackupChooser chooser;
	private final HashMap idMap;
	private final int firstItem;
	private final String[] prefKeys;
	
	// konstruktor
	BackupChoiceListener(BackupChooser paramBackupChooser, 
			HashMap paramHashMap, 
			int paramInt, 
			String[] paramArrayOfString) {
		  chooser = paramBackupChooser;
		  idMap = paramHashMap;
		  firstItem = paramInt;
		  prefKeys = paramArrayOfString;
	}
	public final void onClick(DialogInterface dlg, int which,
			boolean isChecked) {
		int i = 0;
		// This is recorded first so that the group rules below see the new state of the tapped
		// item.
		chooser.checkedItems[which] = isChecked;

		SharedPreferences.Editor editor = chooser.sharedPrefs.edit();

		// check ext3 + ext4 backup
		if (this.idMap.containsKey(Integer.valueOf(R.string.recovery_dlg_superwipe_ext3))) {
			if (which == ((Integer) this.idMap
					.get(Integer.valueOf(R.string.recovery_dlg_superwipe_ext3)))
					.intValue()) {
				if (chooser.checkedItems[which]) {
					((AlertDialog) dlg)
							.getListView()
							.setItemChecked(
									((Integer) this.idMap
											.get(Integer
													.valueOf(R.string.recovery_dlg_superwipe_ext4)))
											.intValue(), false);
					this.chooser.checkedItems[((Integer) this.idMap
							.get(Integer.valueOf(R.string.recovery_dlg_superwipe_ext4)))
							.intValue()] = false;
				}
			} else if ((which == ((Integer) this.idMap
					.get(Integer.valueOf(R.string.recovery_dlg_superwipe_ext4)))
					.intValue()) && (this.chooser.checkedItems[which])) {
				((AlertDialog) dlg)
						.getListView()
						.setItemChecked(
								((Integer) this.idMap
										.get(Integer
												.valueOf(R.string.recovery_dlg_superwipe_ext3)))
										.intValue(), false);
				this.chooser.checkedItems[((Integer) this.idMap
						.get(Integer.valueOf(R.string.recovery_dlg_superwipe_ext3)))
						.intValue()] = false;
			}
		}

		if (this.idMap.containsKey(Integer.valueOf(R.string.restore_dlg_all))) {

			if ((which == ((Integer) this.idMap
					.get(Integer.valueOf(R.string.restore_dlg_all)))
					.intValue())
					&& (this.chooser.checkedItems[((Integer) this.idMap
							.get(Integer.valueOf(R.string.restore_dlg_all)))
							.intValue()])) {
				// Checking "all" checks every item from firstItem on except ext3 and ext4, which
				// are matched by their displayed text.
				int i3 = this.firstItem;
				while (true) {
					if (i3 >= this.chooser.itemNames.length)
						break;
					if ((!this.chooser.itemNames[i3].toString().equals(
							this.chooser
									.getString(R.string.recovery_dlg_superwipe_ext3)))
							&& (!this.chooser.itemNames[i3].toString().equals(
									this.chooser
											.getString(R.string.recovery_dlg_superwipe_ext4)))) {
						((AlertDialog) dlg).getListView().setItemChecked(i3,
								true);
						this.chooser.checkedItems[i3] = true;
					}
					i3++;
				}
			}

			else if ((which == ((Integer) this.idMap
					.get(Integer.valueOf(R.string.restore_dlg_all))).intValue())
					&& (!this.chooser.checkedItems[((Integer) this.idMap
							.get(Integer.valueOf(R.string.restore_dlg_all))).intValue()])) {
				int i2 = this.firstItem;
				while (i2 < this.chooser.itemNames.length) {
					if ((!this.chooser.itemNames[i2].toString().equals(
							this.chooser
									.getString(R.string.recovery_dlg_superwipe_ext3)))
							&& (!this.chooser.itemNames[i2].toString().equals(
									this.chooser
											.getString(R.string.recovery_dlg_superwipe_ext4)))) {
						((AlertDialog) dlg).getListView().setItemChecked(i2,
								false);
						this.chooser.checkedItems[i2] = false;
					}
					i2++;
				}

			} else if (which >= this.firstItem) {
				boolean bool = true;

				for (int j = this.firstItem; j < this.chooser.itemNames.length; j++) {
					if (!this.chooser.checkedItems[j])
						bool = false;
				}
				if (bool == false) {
					((AlertDialog) dlg)
							.getListView()
							.setItemChecked(
									((Integer) this.idMap.get(Integer
											.valueOf(R.string.restore_dlg_all)))
											.intValue(), false);

					this.chooser.checkedItems[((Integer) this.idMap
							.get(Integer.valueOf(R.string.restore_dlg_all)))
							.intValue()] = false;
				} else {

					((AlertDialog) dlg)
							.getListView()
							.setItemChecked(
									((Integer) this.idMap.get(Integer
											.valueOf(R.string.restore_dlg_all)))
											.intValue(), true);
					this.chooser.checkedItems[((Integer) this.idMap
							.get(Integer.valueOf(R.string.restore_dlg_all)))
							.intValue()] = true;
				}
			}
		}

		// auf alle durchgehen
		while (i < this.chooser.itemNames.length) {
			editor.putBoolean(this.prefKeys[i], this.chooser.checkedItems[i]);
			this.chooser.restoreChoices.put(
					this.chooser.itemNames[i].toString(),
					this.chooser.checkedItems[i]);
			i++;
		}
		editor.commit();

	}

}
