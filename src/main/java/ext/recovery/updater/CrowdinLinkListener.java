/*
 * Opens the link held in a string resource with a view intent started from the About activity. If
 * no installed app can handle the intent, the click does nothing.
 */
package ext.recovery.updater;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

final class CrowdinLinkListener implements View.OnClickListener {

   final About about;

   CrowdinLinkListener(About about) {
      this.about = about;
   }

   @Override
   public final void onClick(View v) {
      Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(about.getString(R.string.crowdin)));
      try {
         about.startActivity(i);
      } catch (ActivityNotFoundException e) {
         // NOP
      }
   }
}
