package ext.recovery.updater;

/**
 * A Runnable whose run() does nothing; it only holds the Recovery activity it is given.
 */
final class EmptyRunnable implements Runnable {
    
    final Recovery activity;

    EmptyRunnable(Recovery activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {

    }
}
