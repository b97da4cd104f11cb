/*
 * Closes the About screen on cancel: it dismisses the dialog through the static
 * About.dismissDialog and then finishes the About instance it holds.
 */
package ext.recovery.updater;

import android.content.DialogInterface;

final class AboutCancelListener implements DialogInterface.OnCancelListener
{
   final About about;

   AboutCancelListener(About act)
   {
      this.about = act;
   }

   @Override
   public final void onCancel(DialogInterface dialog)
   {
      About.dismissDialog();
      about.finish();
   }
}
