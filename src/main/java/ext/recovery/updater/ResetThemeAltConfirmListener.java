package ext.recovery.updater;

import android.content.DialogInterface;
import android.content.Intent;

import java.io.File;

final class ResetThemeAltConfirmListener implements DialogInterface.OnClickListener {
	final Themer themer;

	ResetThemeAltConfirmListener(Themer paramThemer) {
		this.themer = paramThemer;
	}

	/**
	 * Deletes the custom theme file and finishes with RESULT_OK (-1) and an empty intent. A null
	 * customLocation makes new File throw.
	 */
	public final void onClick(DialogInterface dlg, int paramInt) {
		FileOps.deleteRecursive(new File(Themer.customLocation));

		Intent localIntent = new Intent();
		this.themer.setResult(-1, localIntent);
		this.themer.finish();
	}
}
