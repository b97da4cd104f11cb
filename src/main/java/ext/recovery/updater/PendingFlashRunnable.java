package ext.recovery.updater;

/**
 * Resets the activity state and flashes the pending recovery image.
 */
final class PendingFlashRunnable implements Runnable {

    /**
     * The activity parent.
     */
    final RepoTABActivity activity;

    PendingFlashRunnable(final RepoTABActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // The activity is put back to its neutral state before the pending image is flashed.
        this.activity.onNeutral();
        this.activity.flashPendingImage();
    }
}
