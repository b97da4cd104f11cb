/*
 * Forwards a click on the changelog's OK button to the dialog's confirm callback; it does not
 * dismiss the dialog.
 */
package ext.recovery.updater;

import android.view.View;

final class ChangelogOkListener implements View.OnClickListener {
    final ChangelogDialog dialog;

    ChangelogOkListener(ChangelogDialog d) {
        dialog = d;
    }

    @Override
    public final void onClick(View v) {
        dialog.listener.onConfirm();
    }
}
