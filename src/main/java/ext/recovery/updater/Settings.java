/*
 * Tabbed settings screen hosting three child activities: application, recovery and scheduler
 * settings. A static dialog and its listener outlive a single instance, so onCreate and onResume
 * re-attach and show any pending dialog, while onDestroy drops it. setupTabs relies on onCreate
 * having set listener first, because the setup-needed message dialog is built with it.
 */
package ext.recovery.updater;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Window;
import android.widget.TabHost;

import java.io.File;

@SuppressWarnings("deprecation")
public class Settings extends TabActivity {

	/**
	 * These static fields are shared by every instance of this activity and are reachable from the
	 * rest of the package.
	 */
	static DataPool dataPool;

	static AlertDialog dialog = null;

	static SharedPreferences prefs = null;

	static Runnable listener = null;

	/**
	 * Does nothing when no dialog is open; otherwise it dismisses the dialog and clears the
	 * reference so it is not shown again.
	 */
	static void dismissDialog() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	protected final void setupTabs() {

		// get the view
		TabHost tabs = getTabHost();

		// setup: content & tag

		Intent appIntent = new Intent().setClass(this, MainSettings.class);
		TabHost.TabSpec editTabSpec = tabs.newTabSpec("app").setIndicator(
				getString(R.string.settings_application));
		editTabSpec.setContent(appIntent);
		tabs.addTab(editTabSpec);

		Intent recoveryIntent = new Intent().setClass(this, ExtSettings.class)
				.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		TabHost.TabSpec recoveryTabSpec = tabs.newTabSpec("recovery")
				.setIndicator(getString(R.string.settings_recovery));
		recoveryTabSpec.setContent(recoveryIntent);
		tabs.addTab(recoveryTabSpec);

		Intent schedulerIntent = new Intent().setClass(this,
				ScheduleSettings.class);
		TabHost.TabSpec settingsTabSpec = tabs.newTabSpec("schedule")
				.setIndicator(getString(R.string.settings_scheduler));
		settingsTabSpec.setContent(schedulerIntent);
		tabs.addTab(settingsTabSpec);

		try {

			// deal with force tab, otherwise select default tab
			Intent intent = getIntent();

			if (intent != null) {
				Boolean forceRecoveryTab = intent.getBooleanExtra("recovery",
						false);
				// An intent extra "recovery" set to true opens the recovery tab instead of the
				// first one.
				if (forceRecoveryTab) {
					tabs.setCurrentTabByTag("recovery");
				}
			}

			// A config file in the storage directory triggers a notice that the recovery needs
			// setup; the file is deleted before the dialog is shown, so the notice does not return
			// on the next launch.
			String fn = DeviceInfo.getStorageDir() + "/config";
			File f = new File(fn);
			if (f.exists()) {
				// show alert
				if (f.exists()) {
					f.delete();
				}

				dialog = DialogHelper.createMessageDialog(this,
						getString(R.string.settings_recovery_needs_setup),
						listener);
				dialog.show();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// The Application object must be a DataPool, or this cast throws.
		dataPool = ((DataPool) this.getApplication());
		prefs = dataPool.getPreferences();

		this.setContentView(R.layout.settings);

		UpdaterUtils.applyActivityLanguage(this);

		// Must run before setupTabs, which passes listener to the dialog it may create.
		listener = new SonCheckRunnable(this);

		this.setupTabs();

		// re-open the dialog
		if (dialog != null) {
			dialog.setOwnerActivity(this);
			dialog.show();
		}
	}

	protected void onDestroy() {
		// The dialog is dismissed and the static reference cleared, so a recreated activity does not
		// show a dialog bound to this one's window.
		if ((dialog != null)) {
			if (dialog != null) {
				dialog.hide();
				dialog.dismiss();
				dialog = null;
			}
		}

		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();

		UpdaterUtils.applyActivityLanguage(this);

		// re-open the dialog
		if (dialog != null) {
			// The owner is updated because the dialog may have been created by an earlier instance
			// of this activity.
			dialog.setOwnerActivity(this);
			dialog.show();
		}

	}
}
