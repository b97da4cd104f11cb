/*
 * Click handler for a blocked install button: each tap reports the fixed action "disabled" to the
 * dialog's listener.
 */
package ext.recovery.updater;

import android.view.View;

final class DisabledClickListener implements View.OnClickListener {
    final InstallDialog dialog;

    DisabledClickListener(InstallDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        this.dialog.listener.perform("disabled");
    }
}
