/*
 * Handles taps in a multi-choice backup dialog by enforcing two rules between items and then
 * saving the state of every item. The ext3 and ext4 superwipe items exclude each other. The "all"
 * item checks or unchecks every item from firstItem on except those two. Tapping any other item
 * from firstItem on sets "all" to whether every item from there on is checked. After the rules
 * run, each state is stored in prefs under the key at the same index and put into restoreChoices
 * under the item's text.
 */
package ext.recovery.updater;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import java.util.HashMap;

/**
 * Keeps the chooser's restoreChecked, the dialog's list view and the stored preferences in step on
 * every tap. idMap maps a string resource id to that item's list position.
 */
final class BackupChoiceListener implements DialogInterface.OnMultiChoiceClickListener {

	final BackupChooser chooser;
	private final HashMap idMap;
	/**
	 * Index of the first item that the "all" rule covers; items before it are never changed by
	 * that rule.
	 */
	private final int firstItem;
	/**
	 * Holds one preference key per list position and needs at least restoreItems.length entries,
	 * or the save loop throws ArrayIndexOutOfBoundsException.
	 */
	private final String[] prefKeys;
	
	// konstruktor
	BackupChoiceListener(BackupChooser chooser, 
			HashMap idMap, 
			int firstItem, 
			String[] prefKeys) {
		  this.chooser = chooser;
		  this.idMap = idMap;
		  this.firstItem = firstItem;
		  this.prefKeys = prefKeys;
	}
	public final void onClick(DialogInterface dlg, int which,
			boolean isChecked) {
		int i = 0;
		// The tapped state is recorded first, so the rules below read the new value.
		chooser.restoreChecked[which] = isChecked;

		SharedPreferences.Editor editor = chooser.prefs.edit();

		// check ext3 + ext4 backup
		if (this.idMap.containsKey(Integer.valueOf(R.string.recovery_dlg_superwipe_ext3))) {
			// Checking ext3 unchecks ext4 in both the list view and restoreChecked, and checking
			// ext4 does the reverse; unchecking either leaves the other alone. The lookups need
			// ext4 in idMap whenever ext3 is there, since a missing key unboxes null.
			if (which == ((Integer) this.idMap
					.get(Integer.valueOf(R.string.recovery_dlg_superwipe_ext3)))
					.intValue()) {
				if (chooser.restoreChecked[which]) {
					((AlertDialog) dlg)
							.getListView()
							.setItemChecked(
									((Integer) this.idMap
											.get(Integer
													.valueOf(R.string.recovery_dlg_superwipe_ext4)))
											.intValue(), false);
					this.chooser.restoreChecked[((Integer) this.idMap
							.get(Integer.valueOf(R.string.recovery_dlg_superwipe_ext4)))
							.intValue()] = false;
				}
			} else if ((which == ((Integer) this.idMap
					.get(Integer.valueOf(R.string.recovery_dlg_superwipe_ext4)))
					.intValue()) && (this.chooser.restoreChecked[which])) {
				((AlertDialog) dlg)
						.getListView()
						.setItemChecked(
								((Integer) this.idMap
										.get(Integer
												.valueOf(R.string.recovery_dlg_superwipe_ext3)))
										.intValue(), false);
				this.chooser.restoreChecked[((Integer) this.idMap
						.get(Integer.valueOf(R.string.recovery_dlg_superwipe_ext3)))
						.intValue()] = false;
			}
		}

		if (this.idMap.containsKey(Integer.valueOf(R.string.restore_dlg_all))) {

			// Checking "all" sets every item from firstItem on. The two superwipe items are
			// matched by their text and skipped, so their exclusivity rule still holds.
			if ((which == ((Integer) this.idMap
					.get(Integer.valueOf(R.string.restore_dlg_all)))
					.intValue())
					&& (this.chooser.restoreChecked[((Integer) this.idMap
							.get(Integer.valueOf(R.string.restore_dlg_all)))
							.intValue()])) {
				int i3 = this.firstItem;
				while (true) {
					if (i3 >= this.chooser.restoreItems.length)
						break;
					if ((!this.chooser.restoreItems[i3].toString().equals(
							this.chooser
									.getString(R.string.recovery_dlg_superwipe_ext3)))
							&& (!this.chooser.restoreItems[i3].toString().equals(
									this.chooser
											.getString(R.string.recovery_dlg_superwipe_ext4)))) {
						((AlertDialog) dlg).getListView().setItemChecked(i3,
								true);
						this.chooser.restoreChecked[i3] = true;
					}
					i3++;
				}
			}

			else if ((which == ((Integer) this.idMap
					.get(Integer.valueOf(R.string.restore_dlg_all))).intValue())
					&& (!this.chooser.restoreChecked[((Integer) this.idMap
							.get(Integer.valueOf(R.string.restore_dlg_all))).intValue()])) {
				// Unchecking "all" clears the same items in the same way, again leaving the
				// superwipe items as they were.
				int i2 = this.firstItem;
				while (i2 < this.chooser.restoreItems.length) {
					if ((!this.chooser.restoreItems[i2].toString().equals(
							this.chooser
									.getString(R.string.recovery_dlg_superwipe_ext3)))
							&& (!this.chooser.restoreItems[i2].toString().equals(
									this.chooser
											.getString(R.string.recovery_dlg_superwipe_ext4)))) {
						((AlertDialog) dlg).getListView().setItemChecked(i2,
								false);
						this.chooser.restoreChecked[i2] = false;
					}
					i2++;
				}

			} else if (which >= this.firstItem) {
				boolean bool = true;

				for (int j = this.firstItem; j < this.chooser.restoreItems.length; j++) {
					if (!this.chooser.restoreChecked[j])
						bool = false;
				}
				if (bool == false) {
					((AlertDialog) dlg)
							.getListView()
							.setItemChecked(
									((Integer) this.idMap.get(Integer
											.valueOf(R.string.restore_dlg_all)))
											.intValue(), false);

					this.chooser.restoreChecked[((Integer) this.idMap
							.get(Integer.valueOf(R.string.restore_dlg_all)))
							.intValue()] = false;
				} else {

					((AlertDialog) dlg)
							.getListView()
							.setItemChecked(
									((Integer) this.idMap.get(Integer
											.valueOf(R.string.restore_dlg_all)))
											.intValue(), true);
					this.chooser.restoreChecked[((Integer) this.idMap
							.get(Integer.valueOf(R.string.restore_dlg_all)))
							.intValue()] = true;
				}
			}
		}

		// auf alle durchgehen
		while (i < this.chooser.restoreItems.length) {
			// Every position is written, not only the changed ones, and a single commit follows
			// all the puts.
			editor.putBoolean(this.prefKeys[i], this.chooser.restoreChecked[i]);
			this.chooser.restoreChoices.put(
					this.chooser.restoreItems[i].toString(),
					this.chooser.restoreChecked[i]);
			i++;
		}
		editor.commit();

	}

}
