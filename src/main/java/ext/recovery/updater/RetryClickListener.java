package ext.recovery.updater;

import android.content.DialogInterface;

/**
 * Neutral button of the flash-failed dialog. The retry runs at once on the click thread.
 */
final class RetryClickListener implements
    DialogInterface.OnClickListener {
    final DownloadHandler handler;

    RetryClickListener(final DownloadHandler handler) {
	this.handler = handler;
    }

    @Override
    public final void onClick(final DialogInterface dialog,
	    final int index1) {
	new RetryRunnable(this).run();
    }
}
