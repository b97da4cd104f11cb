package ext.recovery.updater;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import java.io.File;

final class ResetThemeAltConfirmListener implements DialogInterface.OnClickListener {
	final Themer themer;

	ResetThemeAltConfirmListener(Themer paramThemer) {
		this.themer = paramThemer;
	}

	/**
	 * Deletes the custom theme file and finishes with RESULT_OK and an empty intent. A null
	 * customLocation makes new File throw.
	 */
	public final void onClick(DialogInterface dialog, int which) {
		FileOps.deleteRecursive(new File(Themer.customLocation));

		Intent intent = new Intent();
		this.themer.setResult(Activity.RESULT_OK, intent);
		this.themer.finish();
	}
}
