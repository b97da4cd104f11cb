/*
 * Reaches the activity through the flash-failed click listener's handler, calls onNeutral, then
 * ends the flash as failed with finishFlash(false).
 */
package ext.recovery.updater;

final class FlashFailedRunnable implements Runnable {
    final FlashFailedClickListener listener;

    FlashFailedRunnable(final FlashFailedClickListener listener) {
	this.listener = listener;
    }

    @Override
    public final void run() {
	this.listener.handler.activity.onNeutral();
	this.listener.handler.activity.finishFlash(false);
    }
}
