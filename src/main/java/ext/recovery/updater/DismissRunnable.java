/*
 * Calls onNeutral() on the activity stored in PowerMenu's static control field, so it needs a
 * PowerMenu to have been built first.
 */
package ext.recovery.updater;

final class DismissRunnable implements Runnable {

    final DismissClickListener listener;

    DismissRunnable(DismissClickListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        PowerMenu.control.onNeutral();
    }
}
