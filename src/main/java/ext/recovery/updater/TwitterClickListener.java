/*
 * Click listener on About that starts an ACTION_VIEW intent for the URI in the twitter string
 * resource, leaving the choice of app to the system.
 */
package ext.recovery.updater;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

final class TwitterClickListener implements View.OnClickListener {
	final About owner;

	TwitterClickListener(About about) {
		owner = about;
	}

	public final void onClick(View view) {
		// Opens the URI from the twitter string.
		Intent openTwitterIntent = new Intent(Intent.ACTION_VIEW);
		openTwitterIntent.setData(Uri.parse(owner.getString(R.string.twitter)));
		owner.startActivity(openTwitterIntent);
	}

}
