package ext.recovery.updater;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import java.io.File;

final class ResetThemeConfirmListener implements DialogInterface.OnClickListener {
	
	final Themer themer;

	ResetThemeConfirmListener(Themer paramThemer) {
		this.themer = paramThemer;
	}

	public final void onClick(DialogInterface dialog, int which) {
		// Deletes the custom theme file, then finishes with RESULT_OK and an empty intent. A
		// null customLocation makes new File throw.
		FileOps.deleteRecursive(new File(Themer.customLocation));
		Intent intent = new Intent();
		this.themer.setResult(Activity.RESULT_OK, intent);
		this.themer.finish();
	}
}
