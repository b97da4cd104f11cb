package ext.recovery.updater;

final class RefreshRunnable implements Runnable {
    final CustomizeLooks activity;

    RefreshRunnable(CustomizeLooks cl) {
        activity = cl;
    }

    @Override
    public final void run() {
        activity.refresh();
    }
}
