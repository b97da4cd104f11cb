/*
 * Confirms the install queue by running QueueDoneRunnable at once, without resetting the shared
 * state.
 */
package ext.recovery.updater;

import android.content.DialogInterface;

final class QueueDoneClickListener implements DialogInterface.OnClickListener {
	final Recovery owner;
	QueueDoneClickListener(Recovery owner) { this.owner = owner; }
	public final void onClick(DialogInterface d, int i) {
		new QueueDoneRunnable(this).run();
	}
}
