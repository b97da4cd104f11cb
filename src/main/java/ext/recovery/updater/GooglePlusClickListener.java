/*
 * Click handler for the About screen that opens the address held in the R.string.googleplus
 * resource with an ACTION_VIEW intent.
 */
package ext.recovery.updater;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

final class GooglePlusClickListener implements View.OnClickListener {
	final About about;

	GooglePlusClickListener(About about) {
		this.about = about;
	}

	public final void onClick(View v) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(about.getString(R.string.googleplus)));
		about.startActivity(intent);
	}
}
