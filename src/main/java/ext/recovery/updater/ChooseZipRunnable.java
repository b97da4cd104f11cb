/*
 * Wraps a call to chooseFlashZip on the given Recovery activity as a Runnable.
 */
package ext.recovery.updater;

final class ChooseZipRunnable implements Runnable {

    final Recovery activity;

    ChooseZipRunnable(Recovery recovery) {
        activity = recovery;
    }

    @Override
    public final void run() {
        activity.chooseFlashZip();
    }
}
