/*
 * Forwards a view click to About.showChangelog, passing the About instance given at construction.
 */
package ext.recovery.updater;

import android.view.View;

final class AboutClickListener implements View.OnClickListener {
   final About about;

   AboutClickListener(About about) {
      this.about = about;
   }

   @Override
   public final void onClick(View v) {
      About.showChangelog(this.about);
   }
}
