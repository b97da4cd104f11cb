/*
 * Computes a zip file's MD5 on a worker thread and reports it through the handler in two steps. A
 * start message carries the path, then a result message carries the path and digest joined by a
 * colon. Each message is also copied into resultMessage, so attach can resend the latest one after
 * the handler changes.
 */
package ext.recovery.updater;

import android.app.Activity;
import android.app.ListActivity;
import android.os.Handler;
import android.os.Message;

final class ZipMd5Thread extends WorkerThread {
	final Recovery owner;
	public ZipMd5Thread(Recovery owner, Handler handler, ListActivity activity, String zipPath) {
		super(handler, activity);
		this.owner = owner;
		fileName = zipPath;
	}

	private String fileName;

	@Override
	public final void attach(Handler handler, Activity activity) {
		this.handler = handler;
		cancelled = false;
		if (pendingMessage != null) {
			pendingMessage.setTarget(handler);
		}
		// Before anything has been reported, attach only rebinds the handler and clears cancelled.
		if (resultMessage == null) return;
		pendingMessage = Message.obtain(resultMessage);
		pendingMessage.setTarget(this.handler);
		sendPendingMessage();
	}

	public final void run() {
		pendingMessage = Message.obtain(handler, R.string.message_recovery_calc_md5sum, fileName);
		resultMessage = Message.obtain(pendingMessage);
		sendPendingMessage();
		String fileMD5 = UpdateInfo.fileMd5(fileName);
		pendingMessage = Message.obtain(handler, R.string.message_recovery_md5sum, fileName + ":" + fileMD5);
		resultMessage = Message.obtain(pendingMessage);
		sendPendingMessage();
	}
}
