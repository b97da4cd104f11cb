/*
 * Runnable that resets the control screen to neutral and then opens the store page for the package
 * name that the control reports.
 */
package ext.recovery.updater;

import android.content.Intent;
import android.net.Uri;

final class ControllerUpdateListener implements Runnable
{
    final RecoveryControl control;
    
    ControllerUpdateListener(RecoveryControl control2)
    {
        control = control2;
    }
    
    /**
     * Yes to the controller update: the app's store page is opened.
     */
    public final void run()
    {
        control.onNeutral();
        // The market: URI is built from the control's package name, so the listing opened is for
        // that package.
        Intent storeIntent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + control.getPackageName()));
        control.startActivity(storeIntent);
    }
}
