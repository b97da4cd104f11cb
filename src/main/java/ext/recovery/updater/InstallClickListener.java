/*
 * Handles the install dialog's buttons and icon by action string. The two view actions swap the
 * dialog's web page and title and re-wire its two lower buttons. Every other action goes to the
 * dialog's listener, but only while external storage is mounted. The dialog's context must be an
 * Activity for the storage warning to show.
 */
package ext.recovery.updater;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

final class InstallClickListener implements View.OnClickListener {
    final InstallDialog dialog;
    private String action;

    public InstallClickListener(InstallDialog dialog, String action) {
        this.dialog = dialog;
        this.action = action;
    }

    @Override
    public final void onClick(View v) {
        // Actions are matched, ignoring case, against the same localized strings that are set as
        // the button labels.
        if (this.action.equalsIgnoreCase(this.dialog.context.getString(R.string.view_known_issues))) {
            this.dialog.loadUrl(DeviceInfo.getCommScriptUrl() + "?request=known_issues&version=" + this.dialog.version);
            this.dialog.setTitle(this.dialog.context.getString(R.string.title_known_issues));
            Button changeLog = (Button) this.dialog.findViewById(R.id.Button05);
            // After a view switch, Button05 sends "install" and Button06 offers the other view, so
            // the pair toggles between changelog and known issues.
            changeLog.setOnClickListener(new InstallClickListener(this.dialog, "install"));
            changeLog.setText(R.string.install);
            Button knownIssues = (Button) this.dialog.findViewById(R.id.Button06);
            knownIssues.setOnClickListener(new InstallClickListener(this.dialog, this.dialog.context.getString(R.string.view_changelog)));
            knownIssues.setText(R.string.view_changelog);
        } else if (this.action.equalsIgnoreCase(this.dialog.context.getString(R.string.view_changelog))) {
            this.dialog.loadUrl(DeviceInfo.getCommScriptUrl() + "?request=changelog&version=" + this.dialog.version);
            this.dialog.setTitle(this.dialog.context.getString(R.string.title_changelog));
            Button changeLog = (Button) this.dialog.findViewById(R.id.Button05);
            changeLog.setOnClickListener(new InstallClickListener(this.dialog, "install"));
            changeLog.setText(R.string.install);
            Button knownIssues = (Button) this.dialog.findViewById(R.id.Button06);
            knownIssues.setOnClickListener(new InstallClickListener(this.dialog, this.dialog.context.getString(R.string.view_known_issues)));
            knownIssues.setText(R.string.view_known_issues);
        } else if (DeviceInfo.isExternalStorageMounted()) {
            this.dialog.listener.perform(this.action);
        } else {
            DialogHelper.showMessageDialog((Activity) this.dialog.context, this.dialog.context.getString(R.string.sd_card_not_mounted)).show();
        }
    }
}
