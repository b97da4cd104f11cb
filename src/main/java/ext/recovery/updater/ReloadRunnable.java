package ext.recovery.updater;

final class ReloadRunnable implements Runnable {

    final Recovery activity;

    ReloadRunnable(Recovery recovery) {
        activity = recovery;
    }

    @Override
    public final void run() {
        activity.chooseFlashZip();
    }
}
