/*
 * Runnable for the No answer of CustomizeLooks dialogs; it closes the open dialog and empties the
 * static slot.
 */
package ext.recovery.updater;

final class CustomizeLooksDismissRunnable implements Runnable {
    final CustomizeLooks activity;

    CustomizeLooksDismissRunnable(CustomizeLooks cl) {
        activity = cl;
    }

    @Override
    public final void run() {
        activity.dismissDialog();
    }
}
