/*
 * Handles the power menu's negative button by running a DismissRunnable at once, on the click
 * thread, which calls PowerMenu's shared control.
 */
package ext.recovery.updater;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {

    final PowerMenu menu;

    DismissClickListener(PowerMenu menu) {
        this.menu = menu;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Nothing is posted to a handler or thread; run() is called directly.
        new DismissRunnable(this).run();
    }
}
