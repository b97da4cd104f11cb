/*
 * Opens BrowseActivity from a dialog button, then calls the static onBrowseOpened and onNeutral.
 * startActivity returns before the new screen is shown, so these two calls run first.
 */
package ext.recovery.updater;

import android.content.DialogInterface;
import android.content.Intent;

final class BrowseListener implements DialogInterface.OnClickListener
{
    final RecoveryControl control;
    
    BrowseListener(RecoveryControl control2)
    {
        control = control2;
    }
    
    public final void onClick(DialogInterface dialog, int id)
    {
        Intent browseIntent = new Intent(control, BrowseActivity.class);
        control.startActivity(browseIntent);
        RecoveryControl.onBrowseOpened();
        control.onNeutral();
    }
}
