/*
 * Closes the CustomizeLooks dialog and opens the address in the xda_themes string resource through
 * an ACTION_VIEW intent; when no app can handle it, the exception is caught and nothing further
 * happens.
 */
package ext.recovery.updater;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

final class ThemesLinkRunnable implements Runnable {
    final CustomizeLooks activity;

    ThemesLinkRunnable(CustomizeLooks cl) {
        activity = cl;
    }

    @Override
    public final void run() {
        activity.dismissDialog();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.xda_themes)));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException anf) {
        }
    }
}
