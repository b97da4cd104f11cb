/*
 * Task that closes the CustomizeLooks dialog and then starts the FileChooser activity from it,
 * passing no extras.
 */
package ext.recovery.updater;

import android.content.Intent;

final class OpenFileChooserRunnable implements Runnable {
    final CustomizeLooks activity;

    OpenFileChooserRunnable(CustomizeLooks cl) {
        activity = cl;
    }

    @Override
    public final void run() {
        activity.dismissDialog();
        Intent intent = new Intent(activity, FileChooser.class);
        activity.startActivity(intent);
    }
}
