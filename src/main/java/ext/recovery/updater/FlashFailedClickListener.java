package ext.recovery.updater;

import android.content.DialogInterface;

/**
 * Neutral button of the flash-failed dialog. Its FlashFailedRunnable runs at once on the click
 * thread.
 */
final class FlashFailedClickListener implements
    DialogInterface.OnClickListener {
    final DownloadHandler handler;

    FlashFailedClickListener(final DownloadHandler handler) {
	this.handler = handler;
    }

    @Override
    public final void onClick(final DialogInterface dialog,
	    final int which) {
	new FlashFailedRunnable(this).run();
    }
}
