/*
 * Shared behaviour of the version list tabs. A tap on an entry is matched against DeviceInfo's
 * sections and checked against the minimum app version. It then opens an InstallDialog, plus a
 * one-time flag explanation. Downloads and flashes run on a static WorkerThread that reports
 * through a DownloadHandler bound to the current activity: onSaveInstanceState and onDestroy
 * cancel that thread, and onCreate and onResume give it a fresh handler while it is still alive.
 * finishFlash ends a flash by saving or removing the package and showing the result in
 * activeDialog, the slot that onNeutral, onResume and onDestroy act on.
 */
package ext.recovery.updater;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

/**
 * Abstract base for the list tabs. Download and selection state is static, so it outlives a
 * recreated activity; onCreate and onResume reattach a running thread. The dialogs are static too:
 * onResume shows them again, and onDestroy clears them, as they belong to the destroyed window.
 */
public abstract class RepoTABActivity extends ListActivity implements
		NeutralCallback,
		FlagExplainListener {
	protected OptionListController listController;
	protected static String selectedVersion;
	protected static String selectedBuild;
	/**
	 * Install dialog of the tapped entry, kept static so onCreate and onResume can show it again
	 * after the activity is recreated.
	 */
	protected static InstallDialog installDialog;
	/**
	 * Set by flashPendingImage; it sends finishFlash down the temp-file branch instead of saving
	 * the package, and that branch resets it.
	 */
	protected static boolean flashingPendingImage;
	protected static UpdateListBuilder listBuilder = null;
	protected static WorkerThread downloadThread = null;
	protected static boolean unusedFlag = false;
	/**
	 * Attempt number passed to each RecoveryDownloadThread; downloadZip gives up when it reaches
	 * 4, and onCreate resets it when no thread is alive.
	 */
	protected static int retryCount = 0;
	/**
	 * Single dialog slot written by explainFlag, finishFlash, showAlert and onCreate; each of them
	 * overwrites the reference with its own dialog.
	 */
	protected static AlertDialog activeDialog = null;
	/**
	 * Set by downloadZip, and cleared by a list tap or by downloadZip reaching the retry limit.
	 */
	protected static boolean downloadingZipOnly = false;
	protected static DataPool dataPool = null;
	/**
	 * Built in onCreate and read by finishFlash as the callback of its result dialogs.
	 */
	protected static Runnable dialogDismissTask = null;
	protected DeviceInfo deviceInfo;
	protected DownloadHandler downloadHandler;
	protected ProgressDialog progressDialog;
	protected RepoTABActivity activityRef;
	protected SharedPreferences preferences = null;
	protected ListView listView = null;

	/**
	 * Used by downloadZip before the slot gets a new thread. It returns at once when there is no
	 * thread or the thread has finished; otherwise it releases the wake lock and joins.
	 */
	protected static void awaitDownloadThread() {
		if (downloadThread == null)
			return;
		if (!downloadThread.isAlive())
			return;
		UpdaterUtils.releaseWakeLock();
		boolean waiting = true;
		// retry the join until it is not interrupted
		while (waiting) {
			try {
				downloadThread.join(100L);
				waiting = false;
				downloadThread = null;
			} catch (InterruptedException interrupted) {
				;
			}
		}
	}

	/**
	 * Closes and forgets the install dialog so that a later resume does not show it again.
	 */
	protected static void dismissItemDialog() {
		if (installDialog != null) {
			installDialog.dismiss();
			installDialog = null;
		}
	}

	protected void onPrepare() {
	}

	protected abstract void reloadItems();

	@Override
	public final void onNeutral() {
		if (activeDialog != null) {
			activeDialog.dismiss();
			activeDialog = null;
			return;
		}
	}

	/**
	 * Takes a wake lock and binds a new handler to this activity. It then hands the thread, built
	 * with the given retry number, to DeviceInfo.startDownload along with the selected version.
	 */
	protected final void startDownload(int retry) {
		UpdaterUtils.acquireWakeLock();
		downloadHandler = new DownloadHandler(this);
		downloadThread = new RecoveryDownloadThread(downloadHandler, activityRef, deviceInfo, selectedVersion, retry);
		DeviceInfo.startDownload((RecoveryDownloadThread) downloadThread, selectedVersion);
	}

	/**
	 * Fills the flag dialog for ref, test, beta, rc or final with that flag's raw text, icon and
	 * label. Any other flag leaves text and label null, so the icon is styled but no dialog is
	 * built.
	 */
	@Override
	public final void explainFlag(String flag) {
		String flagLabel = null;
		View dialogView = getLayoutInflater().inflate(R.layout.flaginfodlg, null);
		String explanationText = null;
		if (flag.equals("ref")) {
			explanationText = UpdaterUtils.readRawResource(getParent(),
					R.raw.explain_reference);
			((ImageView) dialogView.findViewById(R.id.flagicon))
					.setImageResource(R.drawable.appicons_dl_folder_ref_dark1);
			flagLabel = "\"REFERENCE\"";
		}

		if (flag.equals("test")) {
			explanationText = UpdaterUtils.readRawResource(getParent(),
					R.raw.explain_testing);
			((ImageView) dialogView.findViewById(R.id.flagicon))
					.setImageResource(R.drawable.appicons_dl_folder_red);
			flagLabel = "\"TESTING\"";
		}

		if (flag.equals("beta")) {
			explanationText = UpdaterUtils.readRawResource(getParent(),
					R.raw.explain_beta);
			((ImageView) dialogView.findViewById(R.id.flagicon))
					.setImageResource(R.drawable.appicons_dl_folder_yellow);
			flagLabel = "\"BETA\"";
		}

		if (flag.equals("rc")) {
			explanationText = UpdaterUtils.readRawResource(getParent(),
					R.raw.explain_rc);
			((ImageView) dialogView.findViewById(R.id.flagicon))
					.setImageResource(R.drawable.appicons_dl_folder_green);
			flagLabel = "\"RC\"";
		}

		if (flag.equals("final")) {
			explanationText = UpdaterUtils.readRawResource(getParent(),
					R.raw.explain_final);
			((ImageView) dialogView.findViewById(R.id.flagicon))
					.setImageResource(R.drawable.appicons_dl_folder_blue);
			flagLabel = "\"FINAL\"";
		}

		((ImageView) dialogView.findViewById(R.id.flagicon)).setAdjustViewBounds(true);
		((ImageView) dialogView.findViewById(R.id.flagicon)).setMaxHeight(100);
		((ImageView) dialogView.findViewById(R.id.flagicon)).setMaxWidth(100);
		((ImageView) dialogView.findViewById(R.id.flagicon))
				.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
		((ImageView) dialogView.findViewById(R.id.flagicon))
				.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		// Only a known flag gets here with both values set; the OK and cancel listeners are given
		// this activity, and the dialog is kept in activeDialog.
		if (explanationText != null && flagLabel != null) {
			((TextView) dialogView.findViewById(R.id.flaginfodlg_txt))
					.setText(explanationText);
			((TextView) dialogView.findViewById(R.id.flaginfodlg_title))
					.setText(getString(R.string.browseactivity_explain_versionflag_title)
							+ "\n" + flagLabel);
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activityRef);
			dialogBuilder
					.setView(dialogView)
					.setCancelable(true)
					.setPositiveButton(activityRef.getString(R.string.dlg_ok),
							new ClickDismissListener(this));
			dialogBuilder.setOnCancelListener(new CancelDismissListener(
					this));
			activeDialog = dialogBuilder.create();
			activeDialog.show();
		}

	}

	/**
	 * Stores the chosen version and build in DeviceInfo, then refreshes the shown version text and
	 * rebuilds the list.
	 */
	public final void saveSelection(String newVersion, String newBuild) {
		deviceInfo.setExtVersion(newVersion, newBuild);
		BrowseActivity.updateVersionText();
		reloadItems();
	}

	/**
	 * Two paths. If the "app_save_img" preference is set (default true) and this was not the flash
	 * of a pending image, the package is moved to the download folder. Otherwise the temporary files are
	 * removed.
	 */
	protected final void finishFlash(boolean success) {
		// The config marker is removed before either path runs.
		File configFlag = new File(DeviceInfo.getStorageDir() + "/config");
		if (configFlag.exists()) {
			configFlag.delete();
		}

		// Captured once so that every result dialog below uses the same dismiss task.
		Runnable onDismissTask = dialogDismissTask;
		if (preferences.getBoolean("app_save_img", true) && (!flashingPendingImage)) {
			try {
				Date now = new Date();
				SimpleDateFormat timeFormatter = new SimpleDateFormat(
						"MM-dd-HH.mm");
				timeFormatter.setTimeZone(TimeZone.getDefault());
				String savePath = DeviceInfo.getExternalStorageDir() + "/download";
				// The default name comes from local time, so 03-14 09:05 gives
				// 03-14-09.05_recovery.zip. A known version title replaces it and spaces become
				// underscores, so "Build 5.1" is saved as Build_5.1.zip.
				String savedName = timeFormatter.format(now) + "_recovery.zip";
				String versionTitle = DeviceInfo.getVersionTitle(selectedVersion);
				if (versionTitle != null) {
					savedName = versionTitle + ".zip";
				}

				savedName = savedName.replaceAll(" ", "_");
				File downloadDir = new File(savePath);

				// If creating the folder throws, the package is saved in the storage root instead.
				try {
					boolean dirExists = downloadDir.exists();
					if (!dirExists) {
						downloadDir.mkdirs();
					}
				} catch (Exception downloadDirException) {
					savePath = DeviceInfo.getExternalStorageDir();
				}

				File finalFile = new File(savePath + "/" + savedName);
				File sourceFile = new File(DeviceInfo.getRecoveryDir() + "/current.zip");
				// When current.zip is absent, nothing is moved and no dialog is shown.
				if (sourceFile.exists()) {
					// Across file systems the move copies the package; if it fails, no dialog is shown
					// and the package is kept.
					Files.move(sourceFile.toPath(), finalFile.toPath(), StandardCopyOption.REPLACE_EXISTING);

					// On success the recovery folder is cleared after the dialog is shown; on
					// failure it is kept and the method returns.
					if (success) {
						activeDialog = DialogHelper.createMessageDialog(
								getParent(),
								getString(R.string.dlg_flash_recovery_success_savedimgto)
										+ "\ndownload/" + savedName,
								onDismissTask);
						activeDialog.show();
						DeviceInfo.clearRecoveryDir();
					} else {
						activeDialog = DialogHelper.createMessageDialog(
								getParent(),
								getString(R.string.dlg_flash_recovery_fail_savedimgto)
										+ "\ndownload/" + savedName,
								onDismissTask);
						activeDialog.show();
						return;
					}
				}
			} catch (Exception saveException) {
				// Any error while naming or moving ends the method with no dialog.
				return;
			}
		} else {
			// Resetting flashingPendingImage lets the next flash take the save path again. In this
			// branch a failure shows no dialog.
			DeviceInfo.deleteTempFile();
			if (flashingPendingImage) {

				if (success) {
					DeviceInfo.clearRecoveryDir();
				}

				flashingPendingImage = false;
			}

			// Success shows a message and clears the recovery folder, then deletes the leftover
			// recovery.img; an error during that delete is ignored.
			if (success) {
				activeDialog = DialogHelper.createMessageDialog(getParent(),
						getString(R.string.flash_recovery_success),
						onDismissTask);
				activeDialog.show();
				DeviceInfo.clearRecoveryDir();
			}

			try {
				if (success) {
					File recoveryImg = new File(DeviceInfo.getRecoveryDir() + "/recovery.img");
					recoveryImg.delete();
				}
			} catch (Exception ex) {
				;
			}
		}
	}

	/**
	 * Null text shows nothing.
	 */
	public final void showToast(String toastText) {
		if (toastText != null) {
			Toast.makeText(this, toastText, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Flashes the image already in the recovery folder. Version and build are read back from the
	 * stored file, and the flag makes finishFlash delete temp files instead of saving the package.
	 */
	protected final void flashPendingImage() {

		flashingPendingImage = true;
		selectedBuild = DeviceInfo.getBuildFromFile();
		selectedVersion = DeviceInfo.getVersionFromFile();
		downloadHandler = new DownloadHandler(this);
		downloadThread = new RecoveryFlashTask(
				downloadHandler,
				this,
				deviceInfo,
				"recovery",
				DeviceInfo.getRecoveryDir() + "/recovery.img"
		);
		downloadThread.start();
	}

	/**
	 * The message dialog is kept in activeDialog so that it is restored after recreation like the
	 * others.
	 */
	protected final void showAlert(String alertText) {
		activeDialog = DialogHelper.createMessageDialog(activityRef, alertText,
				new ActivityDismissRunnable(this));
		activeDialog.show();
	}

	/**
	 * The thread is built before the attempt check. When retryCount reaches 4, the counter is
	 * reset and the user gets an alert instead of a restart.
	 */
	protected final void downloadZip() {
		// The earlier thread is joined and released before the slot is replaced.
		awaitDownloadThread();
		downloadThread = new RecoveryDownloadThread(new DownloadHandler(this),
				activityRef, deviceInfo, selectedVersion, retryCount);
		downloadingZipOnly = true;
		if (retryCount == 4) {
			downloadingZipOnly = false;
			retryCount = 0;
			dismissProgress();
			showAlert(getString(R.string.download_failed));
			return;
		}

		UpdaterUtils.acquireWakeLock();
		String savePath = DeviceInfo.getExternalStorageDir() + "/download";
		File downloadDirectory = new File(savePath);

		try {
			boolean directoryExists = downloadDirectory.exists();
			if (!directoryExists) {
				downloadDirectory.mkdirs();
			}
		} catch (Exception downloadDirException) {
			savePath = DeviceInfo.getExternalStorageDir();
		}

		// The server is asked for the raw version name, while the local file uses the version
		// title. Version 5.1.0, for example, requests f=5.1.0.zip with the device codename and
		// mobile=true appended.
		String remoteFileName = selectedVersion + ".zip";
		String savedFileName = DeviceInfo.getVersionTitle(selectedVersion) + ".zip";
		savedFileName = savedFileName.replaceAll(" ", "_");
		String downloadUrl = DeviceInfo.getDataScriptUrl() + 
		"?f=" + remoteFileName + 
		"&device=" + DeviceInfo.getDeviceCodename() + 
		"&mobile=true";
		downloadThread.configure(downloadUrl, savedFileName, savePath, "", true);
		downloadThread.start();
	}

	/**
	 * Hides, then dismisses and drops the progress dialog; with none open, nothing happens.
	 */
	public final void dismissProgress() {
		if (progressDialog != null) {
			progressDialog.hide();
			progressDialog.dismiss();
			progressDialog = null;
			return;
		}
	}

	/**
	 * Rebuilds per-activity state, then restores the static state left by an earlier instance
	 * before prompting about any pending package.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UpdaterUtils.applyActivityLanguage(this);
		listController = new OptionListController(this);
		listBuilder = new UpdateListBuilder();
		progressDialog = null;
		dataPool = (DataPool) getApplication();
		deviceInfo = dataPool.getDeviceInfo();
		activityRef = this;
		// The attempt count carries over a recreation only while a download thread is still
		// running; otherwise the new screen starts at zero.
		if (downloadThread == null) {
			retryCount = 0;
		} else if (!downloadThread.isAlive()) {
			retryCount = 0;
		}

		// A thread that is alive but cancelled was left by a destroyed or saved instance; it gets
		// a new handler bound to this activity so its reports arrive here.
		if (downloadThread != null) {
			if (downloadThread.isAlive()) {
				if (downloadThread.isCancelled()) {
					downloadHandler = new DownloadHandler(this);
					downloadThread.attach(downloadHandler, activityRef);
				}
			}
		}

		preferences = dataPool.getPreferences();
		// Dialogs kept in static fields are bound to this activity and shown again.
		if (activeDialog != null) {
			activeDialog.setOwnerActivity(activityRef);
			activeDialog.show();
		}

		if (installDialog != null) {
			installDialog.setOwnerActivity(activityRef);
			installDialog.show();
		}

		DeviceInfo.storeLatestSeenVersion();

		// Removes notification 2; a failure to reach the notification service is ignored.
		try {
			NotificationManager notificationManager = (NotificationManager) this
					.getSystemService(NOTIFICATION_SERVICE);
			notificationManager.cancel(2);
		} catch (Exception notificationManagerException) {
			;
		}

		// Subclass hook, run before the pending-package check.
		onPrepare();

		try {
			boolean isPackageAvailable = DeviceInfo.hasDownloadedRecovery();
			if (isPackageAvailable) {
				String availableBuildName = DeviceInfo.getBuildFromFile();
				String availableVersionName = DeviceInfo.getVersionFromFile();
				// A downloaded package that matches the installed version and build is removed. A
				// different one prompts to flash it or clean up, and build "0" leaves out the
				// testing-build line.
				if ((availableBuildName.equals(DeviceInfo.getExtBuild()))
						&& (availableVersionName.equals(DeviceInfo.getExtVersion()))) {
					DeviceInfo.clearRecoveryDir();
				} else {
					Runnable onFlashTask = new PendingFlashRunnable(this);
					Runnable onCleanupTask = new ActivityCleanupRunnable(this);
					if ((availableBuildName.equals("0"))) {
						activeDialog = DialogHelper
								.createConfirmDialog(
										this,
										getString(R.string.browseactivity_pending_update)
												+ "\n"
												+ DeviceInfo
														.getVersionTitle(availableVersionName)
												+ "\n\n"
												+ getString(R.string.browseactivity_pending_update_question),
										onFlashTask,
										onCleanupTask);
						activeDialog.show();
					} else {
						activeDialog = DialogHelper
								.createConfirmDialog(
										this,
										getString(R.string.browseactivity_pending_update)
												+ "\n"
												+ DeviceInfo
														.getVersionTitle(availableVersionName)
												+ "\nTesting build: "
												+ availableBuildName
												+ "\n\n"
												+ getString(R.string.browseactivity_pending_update_question),
										onFlashTask,
										onCleanupTask);
						activeDialog.show();
					}
				}
			}
		} catch (Exception packageParseException) {
			packageParseException.printStackTrace();
		}

		// Set before the system check so that finishFlash has its dismiss task even when this
		// method returns early.
		dialogDismissTask = new SonDialogRunnable(this);
		// On a system install the one-time info dialog is skipped.
		if (SysInterface.isSystemExt()) {
			return;
		}

		SharedPreferences prefs = dataPool.getPreferences();
		boolean infoDialogShown = prefs
				.getBoolean("mtd_info_shown", false);
		// The flag is committed right after showing, so this info appears only once.
		if (!infoDialogShown) {
			activeDialog = DialogHelper.showMessageDialog(this,
					getString(R.string.browseactivity_mtd_info));
			activeDialog.show();
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("mtd_info_shown", true);
			editor.commit();
		}

	}

	/**
	 * Dialogs are dismissed and cleared, so a recreated activity does not show them on the
	 * destroyed window.
	 */
	@Override
	public void onDestroy() {
		// The live thread is cancelled rather than dropped, so the next instance's onCreate or
		// onResume can attach a new handler to it.
		if (downloadThread != null) {
			if (downloadThread.isAlive()) {
				downloadThread.cancel();
			}
		}

		if (activeDialog != null) {
			activeDialog.dismiss();
			activeDialog = null;
		}

		if (installDialog != null) {
			installDialog.dismiss();
			installDialog = null;
		}

		// Drops the handler and closes the progress dialog, so the destroyed window is no longer
		// referenced by these fields.
		downloadHandler = null;
		dismissProgress();
		super.onDestroy();
	}

	/**
	 * Maps the tapped entry to its section by version (ignoring case) and build (exact match),
	 * checks the app version, stores the selection and opens the install dialog.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position,
			long id) {
		super.onListItemClick(l, v, position, id);
		downloadingZipOnly = false;
		final UpdateEntry entry = (UpdateEntry) getListAdapter().getItem(position);
		ArrayList sections = DeviceInfo.getSections();

		for (int index = 0; index < sections.size(); ++index) {
			String sectionVersion = (String) ((HashMap) sections.get(index))
					.get("version");
			if (sectionVersion.equalsIgnoreCase(entry.getVersion())) {
				if (((String) ((HashMap) sections.get(index))
						.get("build")).equals(entry.getBuild())) {

					UpdaterUtils.getVersionCode(dataPool);

					String minApkVersion = "";
					if (((HashMap) sections.get(index)).containsKey("min_apk_version")) {
						minApkVersion = (String) ((HashMap) sections.get(index)).get("min_apk_version");
						// Compared as numbers, so a minimum of "99" does not block version code
						// "100".
						if (Integer.parseInt(minApkVersion) > Integer.parseInt(UpdaterUtils.getVersionCode(dataPool))) {
							showAlert(getString(R.string.browseactivity_ng_apkversion_too_low));
							return;
						}
					}

					// The selection is copied from the section, so the section's own spelling of
					// the version is stored.
					selectedVersion = (String) ((HashMap) sections.get(index)).get("version");
					selectedBuild = (String) ((HashMap) sections.get(index)).get("build");
					boolean installable = entry.isInstallable();
					installDialog = new InstallDialog(this, entry, installable,
							new InstallActionCallback(this));
					// The feature has to be requested before show().
					installDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					installDialog.show();
					installDialog.setOnCancelListener(new CancelResetListener(this));
					// At most one explanation is shown per tap, each only once ever, checked in
					// the order ref, test, rc, beta, final, with the preference committed before
					// the dialog. Version 2.1.0 matches rc, 2.0.3 matches beta and 2.0.0 matches
					// final, and these three also need build number 0.
					if ((!installable) && (!preferences.getBoolean("explained_ref", false))) {
						SharedPreferences.Editor editor = preferences.edit();
						editor.putBoolean("explained_ref", true);
						editor.commit();
						explainFlag("ref");
					} else if ((!(entry.getBuildNumber() == 0)
							) && (!preferences.getBoolean("explained_test", false))) {
						SharedPreferences.Editor editor = preferences.edit();
						editor.putBoolean("explained_test", true);
						editor.commit();
						explainFlag("test");
					} else if ((entry.getVersion().matches("[0-9]+\\.[1-9]+\\.0.*")) && (!preferences.getBoolean("explained_rc", false)) && (entry.getBuildNumber() == 0)) {
						SharedPreferences.Editor editor = preferences.edit();
						editor.putBoolean("explained_rc", true);
						editor.commit();
						explainFlag("rc");
					} else if ((entry.getVersion().matches("[0-9]+\\.0\\.[1-9]+.*")) && (!preferences.getBoolean("explained_beta", false)) && (entry.getBuildNumber() == 0)) {
						SharedPreferences.Editor editor = preferences.edit();
						editor.putBoolean("explained_beta", true);
						editor.commit();
						explainFlag("beta");
					} else if ((entry.getVersion().matches("[0-9]+\\.0\\.0.*")) && (!preferences.getBoolean("explained_final", false)) && (entry.getBuildNumber() == 0)) {
						SharedPreferences.Editor editor = preferences.edit();
						editor.putBoolean("explained_final", true);
						editor.commit();
						explainFlag("final");
					}
					// Stops after the first section that matches both version and build.
					break;
				}
			}
		}

	}

	/**
	 * The language is applied before super.onResume so that the restored screen uses it.
	 */
	@Override
	protected void onResume() {
		UpdaterUtils.applyActivityLanguage(this);
		super.onResume();
		if (activeDialog != null) {
			activeDialog.setOwnerActivity(activityRef);
			activeDialog.show();
		}

		if (installDialog != null) {
			installDialog.setOwnerActivity(activityRef);
			installDialog.show();
		}

		// Same reattachment as in onCreate, for a thread cancelled while the activity state was
		// saved.
		if (downloadThread != null) {
			if (downloadThread.isAlive()) {
				if (downloadThread.isCancelled()) {
					downloadHandler = new DownloadHandler(this);
					downloadThread.attach(downloadHandler, activityRef);
				}
			}
		}

		try {
			// The list is reloaded only once the device data is ready.
			if (deviceInfo.isDataReady()) {
				reloadItems();
				// Opened by RecoveryUpdate's "install newest": the newest version's dialog opens.
				if (getParent() != null && getParent().getIntent().getBooleanExtra("install_newest", false)) {
					// The extra is removed first, so the newest entry opens only once.
					getParent().getIntent().removeExtra("install_newest");
					for (int i = 0; i < getListAdapter().getCount(); i++)
						if (((UpdateEntry) getListAdapter().getItem(i)).getVersion().equals(DeviceInfo.getLatestForChannel("ng"))) {
							// Simulated tap with no view; the position is also passed as the id.
							onListItemClick(getListView(), null, i, i);
							break;
						}
				}
			}
		} catch (Exception e) {
			// Any error while reloading is logged and ends the resume.
			e.printStackTrace();
			return;
		}
	}

	/**
	 * Closes the dialogs and cancels the thread without clearing the static fields, so the next
	 * onCreate or onResume shows the dialogs again and reattaches the thread. Errors are ignored
	 * so that the state is still saved.
	 */
	@Override
	protected void onSaveInstanceState(Bundle state) {
		try {
			dismissProgress();
			if (downloadThread != null) {
				if (downloadThread.isAlive()) {
					downloadThread.cancel();
				}
			}

			if (activeDialog != null) {
				activeDialog.dismiss();
			}

			if (installDialog != null) {
				installDialog.dismiss();
			}
			downloadHandler = null;
		} catch (Exception ignored) {
			;
		}

		super.onSaveInstanceState(state);
	}
}
