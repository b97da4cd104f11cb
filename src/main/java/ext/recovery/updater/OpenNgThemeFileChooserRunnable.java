/*
 * Task that closes the CustomizeLooks dialog and starts FileChooser with the boolean extra
 * ng_theme set to true.
 */
package ext.recovery.updater;

import android.content.Intent;

final class OpenNgThemeFileChooserRunnable implements Runnable {
    final CustomizeLooks activity;

    OpenNgThemeFileChooserRunnable(CustomizeLooks cl) {
        activity = cl;
    }

    @Override
    public final void run() {
        activity.dismissDialog();
        Intent intent = new Intent(activity, FileChooser.class);
        intent.putExtra("ng_theme", true);
        activity.startActivity(intent);
    }
}
