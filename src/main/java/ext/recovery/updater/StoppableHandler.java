/*
 * Lets a Handler subclass switch off message processing: handleStop returns true for messages the
 * caller should ignore. A stop message marks the handler stopped. The three error codes put a stop
 * message at the front of the queue, so it is handled before others already queued, while the
 * error message itself returns false and is still handled.
 */
package ext.recovery.updater;

import android.os.Handler;
import android.os.Message;

/**
 * Handler, that can be stopped
 */
public class StoppableHandler extends Handler {
    private boolean stopped = false;

    protected final void sendStop() {
        sendMessageAtFrontOfQueue(Message.obtain(this, R.string.message_stop_thread));
    }

    protected final boolean handleStop(final Message msg) {
        if (!stopped) {
            switch (msg.what) {
                case R.string.message_stop_thread:
                    stopped = true;
                    return true;
                case R.string.error_populatingDB:
                    sendStop();
                    break;
                case R.string.message_error_connecting:
                    sendStop();
                    break;
                case R.string.message_error_connecting_offline:
                    sendStop();
                    break;
            }
            return false;
        }
        // once stopped, every message counts as handled
        return true;
    }
}
