package ext.recovery.updater;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

/**
 * The Class PeriodicCheckThread checks if the trial time is elapsed. It runs
 * inside a loop and stops checking only when the trial period is
 * finished.
 */
final class PeriodicCheckThread extends WorkerThread {

    /**
     * The app control instance.
     */
    final RecoveryControl control;

    /**
     * Flag indicating thread stop.
     */
    private boolean stopped = false;

    /**
     * Instantiates a new periodic check thread.
     *
     * @param control  the parent recovery control
     * @param handler  the handler
     * @param activity the activity
     */

    public PeriodicCheckThread(final RecoveryControl control, final Handler handler,
                               final Activity activity) {
        super(handler, activity);
        this.control = control;
    }

    /**
     * Handle asynchronous attaching to the activity context.
     *
     * @param handler  the handler
     * @param activity the activity
	 *            <p/>
	 *            The pending and result messages are retargeted to the new
	 *            handler; a stored result is sent again.
	 */
	@Override
	public final void attach(Handler handler, Activity activity) {
		this.activity = activity;
		this.handler = handler;
		// Resetting cancelled lets messages flow to the new handler again.
		this.cancelled = false;

		if (this.pendingMessage != null) {
			this.pendingMessage.setTarget(handler);
		}

        // A stored result is copied and resent to the new handler, for example a trial expiry
        // reached while detached. This replaces pendingMessage.
        if (this.resultMessage != null) {
            this.pendingMessage = Message.obtain(this.resultMessage);
            this.pendingMessage.setTarget(this.handler);
            this.sendPendingMessage();
        }
    }

    @Override
	public final void sendPendingMessageDelayed() {
		if (!this.cancelled) {

			if (this.handler != null && this.pendingMessage != null) {
				// Delay of 25000 ms, that is 25 s. Nothing is sent when cancelled or when the
				// handler or message is null.
				this.handler.sendMessageDelayed(this.pendingMessage, 25000);
			}
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see java.lang.Thread#run()
	 */
	@Override
	public final void run() {
		// The trial is checked every 60 s. While cancelled the loop keeps sleeping without
		// checking, and an interrupt does not end it.
		while (!stopped) {
			try {
				Thread.sleep(60000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (!isCancelled()) {
				this.stopped = control.isTrialExpired();


			}
		}
		// stopped is set only from isTrialExpired, so the loop exits only after expiry was seen;
		// expiry is checked again before notifying.
		if (control.isTrialExpired()) {
			// notify the handler that the trial has expired
			this.pendingMessage = Message
					.obtain(this.handler, R.string.threadFinished);
			resultMessage = Message.obtain(this.pendingMessage);
			this.sendPendingMessage();
		}
	}
}
