package ext.recovery.updater;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

/*   WorkerThread for some background tasks
 */

public class WorkerThread extends Thread {
    /** The result message. */
    protected Message resultMessage;
    /** The pending message. */
    protected Message pendingMessage;
    /** true once cancel() has been called. */
    protected boolean cancelled = false;
    /** the Activity using this Thread. */
    protected Activity activity;
    /** the handler to process our messages. */
    protected Handler handler;

    public WorkerThread(final Handler handler, final Activity activity) {
        this.activity = activity;
        this.handler = handler;
    }

    /**
     * Send a Pending Message.
     */
    protected void sendPendingMessage() {
        // Nothing is sent while cancelled or before a handler and a message exist; the message
        // stays in pendingMessage for attach.
        if (!cancelled && null != handler && null != pendingMessage) {
            handler.sendMessage(pendingMessage);
       }
    }

    /**
     * Attaches this thread to given handler and activity, sends pending message.
     *
     * @param handler
     *            the <code>Handler</code>
     * @param activity
     *            the <code>Activity</code>
     */
    protected void attach(final Handler handler, final Activity activity) {
        this.activity = activity;
        this.handler = handler;
        cancelled = false;
        // A Message that has already been sent may not be enqueued again, so a fresh copy of
        // resultMessage is sent instead.
        if (pendingMessage != null) {
            pendingMessage.setTarget(this.handler);
        }
        // Resends only if something was pending; resultMessage must be non-null in that case.
        if (pendingMessage != null) {
            pendingMessage = Message.obtain(this.resultMessage);
            pendingMessage.setTarget(this.handler);
            sendPendingMessage();
        }
    }

    /**
     * Empty hook that subclasses may override.
     */
    protected void configure(final String url, final String fileName,
            final String directory, final String md5Url,
            final boolean skipMd5) {
    }

    /**
     * Only sets the flag; the thread keeps running and has to poll it.
     */
    public final void cancel() {
        cancelled = true;
    }

    protected void sendPendingMessageDelayed() {
        if (!cancelled && null != handler && null != pendingMessage) {
            // The delay is 25000 ms, which is 25 seconds.
            handler.sendMessageDelayed(pendingMessage, 25000);
        }
    }

    protected final boolean isCancelled() {
        return cancelled;
    }

    /**
     * The stop goes ahead of other messages, and resultMessage keeps a copy so attach can resend
     * it.
     */
    protected final void postStopMessage() {
        pendingMessage = Message.obtain(handler, R.string.message_stop_thread);
        resultMessage = Message.obtain(pendingMessage);
        if (!cancelled && null != handler && null != pendingMessage) {
            handler.sendMessageAtFrontOfQueue(pendingMessage);
        }
    }
}
