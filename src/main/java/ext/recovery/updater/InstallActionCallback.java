/*
 * Routes the action chosen in the item dialog after closing that dialog. "install" starts a full
 * download at retry 0, the localized flash_download text starts a zip-only download, and
 * "disabled" shows a notice. Matching ignores case, and any other action only closes the dialog.
 */
package ext.recovery.updater;

/**
 * Callback for download procedure.
 */
public final class InstallActionCallback implements ActionListener {
    final RepoTABActivity activity;

    protected InstallActionCallback(final RepoTABActivity activity) {
	this.activity = activity;
    }

    @Override
    public final void perform(final String action) {
	this.activity.dismissItemDialog();

	if (action.equalsIgnoreCase("install")) {
	    // start download procedure
	    this.activity.startDownload(0);
	} else if (action.equalsIgnoreCase(this.activity
		.getString(R.string.flash_download))) {
	    this.activity.downloadZip();
	} else if (action.equalsIgnoreCase("disabled")) {
	    RepoTABActivity.activeDialog = DialogHelper.showMessageDialog(
		    this.activity.activityRef,
		    this.activity
			    .getString(R.string.install_dlg_version_disabled));
	    RepoTABActivity.activeDialog.show();
	}
    }
}
