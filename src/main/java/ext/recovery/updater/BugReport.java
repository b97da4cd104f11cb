/*
 * Runs the bug-report form. The user types an action, a description and an email, and submitReport
 * turns these into name/value pairs along with app version, preferences, device, root, busybox,
 * shell, storage and cache details. It can also add the recovery log and system log data, then
 * hands the list to SendReportTask. showSendSuccess and showSendFailure close the progress dialog
 * and show the result message. Both dialogs are static and shared across instances:
 * onSaveInstanceState closes their windows, and onCreate and onResume re-bind and show them.
 */
package ext.recovery.updater;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class BugReport extends Activity implements NeutralCallback {
	
	/**
	 * Static so the tasks can reach them. onSaveInstanceState dismisses them but keeps the
	 * references, so onResume shows them again; onDestroy clears them.
	 */
	static ProgressDialog progressDialog;
	/**
	 * Holds whichever message dialog is current; each new message replaces the reference, and
	 * onNeutral or onDestroy clears it.
	 */
	static AlertDialog alertDialog;
	
	/**
	 * Shows the success message, the success text and the my_email string joined by a newline,
	 * with a FinishTask listener attached to the dialog.
	 */
	static void showSendSuccess(BugReport report) {
		dismissProgress();
		FinishTask listener = new FinishTask(report);
		alertDialog = DialogHelper.createMessageDialog(report,
				report.getString(R.string.reports_bug_mail_send_success) + "\n" + report.getString(R.string.my_email), listener);
		alertDialog.show();
	}
	
	final void showSendFailure() {
		dismissProgress();
		// The dialog is stored before show() so that onNeutral and the lifecycle methods can reach
		// it.
		alertDialog = DialogHelper.showMessageDialog(this, getString(R.string.reports_bug_mail_send_fail));
		alertDialog.show();
	}
	
	static void runReportTask(BugReport report) {
		// run() is called directly, so BugSendConfirmTask starts on the calling thread.
		new BugSendConfirmTask(report).run();
	}
	
	/**
	 * Hides, then dismisses, then clears the dialog; with no progress dialog the method does
	 * nothing.
	 */
	static void dismissProgress() {
    	if (progressDialog != null) {
	    	progressDialog.hide();
	    	progressDialog.dismiss();
	    	progressDialog = null;
    	}
    }
	
	// Collects the form input and device diagnostics and sends them in the background
	static void submitReport(BugReport report) {
		String packageName = null;
		// An email under 2 characters is rejected with a message and nothing is sent, so "a" fails
		// and "ab" passes.
		if (report.emailInput.getText().toString().length() < 2) {
			alertDialog = DialogHelper.showMessageDialog(report, report.getString(R.string.reports_bug_mail_must_input_data));
			alertDialog.show();
		} else {
			String recoveryLog;
			if (((CheckBox) report.findViewById(R.id.report_attachRecoveryLog)).isChecked()) {
				// The log is read only when copyLastLog reports success, and the copied file is
				// deleted afterwards whether or not it was read.
				if (SysInterface.copyLastLog()) {
					recoveryLog = UpdaterUtils.readFileText(DeviceInfo.getTmpDir() + "/last_log");
				} else {
					recoveryLog = null;
				}
				File lastLog = new File(DeviceInfo.getTmpDir() + "/last_log");
				if (lastLog.exists()) {
					lastLog.delete();
				}
			} else {
				recoveryLog = null;
			}
			// The capacity of 1 is only a starting size; the list grows as the pairs are added.
			List params = new ArrayList(1);
			try {
				params.add(new BasicNameValuePair("bug_action", report.actionInput.getText().toString()));
				params.add(new BasicNameValuePair("bug_desc", report.descInput.getText().toString()));
				params.add(new BasicNameValuePair("email", report.emailInput.getText().toString()));
				
				String versionCode = null;
				String versionName;
				// versionCode and packageName are set only after versionName is read without
				// error; on NameNotFoundException all three stay null, giving "undetected" and no
				// "class" pair. With code 42 and name "1.0" the value is "42, apk_version_name:
				// 1.0".
				try {
					versionName = report.getPackageManager().getPackageInfo(report.getPackageName(), 0).versionName;
					versionCode = String.valueOf(report.getPackageManager().getPackageInfo(report.getPackageName(), 0).versionCode);
					packageName = report.getPackageName();
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
					versionName = null;
				}
				if (versionName != null && versionCode != null) {
					params.add(new BasicNameValuePair("apk_version", versionCode + ", apk_version_name: " + versionName));
				} else {
					params.add(new BasicNameValuePair("apk_version", "undetected"));
				}
				if (packageName != null) {
					params.add(new BasicNameValuePair("class", packageName));
				}
				
				SharedPreferences preferences = report.dataPool.getPreferences();
				// Both preference flags default to false when never set.
				String advancedMode = String.valueOf(preferences.getBoolean("app_use_advanced_mode", false));
				String extVersion = DeviceInfo.getExtVersion();
				if (extVersion != null) {
					params.add(new BasicNameValuePair("ext_version", extVersion));
				} else {
					params.add(new BasicNameValuePair("ext_version", "null"));
				}
				params.add(new BasicNameValuePair("advmode_on", advancedMode));
				params.add(new BasicNameValuePair("root_traditional", String.valueOf(SysInterface.hasTraditionalRoot())));
				params.add(new BasicNameValuePair("edition", report.getString(R.string.edition)));
				report.dataPool.refresh();
				params.add(new BasicNameValuePair("device_name", DeviceInfo.getDeviceCodename()));
				params.add(new BasicNameValuePair("boxes_setup", String.valueOf(SysInterface.getBoxesSetup())));
				params.add(new BasicNameValuePair("package_path", DeviceInfo.getPackagePath()));
				params.add(new BasicNameValuePair("app_external", String.valueOf(DeviceInfo.isFilesDirOnSdcard())));
				params.add(new BasicNameValuePair("app_use_slow_reboot", String.valueOf(preferences.getBoolean("app_use_slow_reboot", false))));
				String realCacheRoot = DeviceInfo.getCachePartition();
				if (realCacheRoot != null) {
					params.add(new BasicNameValuePair("real_cache_root", realCacheRoot));
				}
				params.add(new BasicNameValuePair("flash_fail_count", String.valueOf(DeviceInfo.getFailureCount())));
				// Busybox and shell details are queried only when their paths are known; otherwise
				// the placeholders "null!" and "null" are sent.
				if (DeviceInfo.getBusyboxPath() != null) {
					params.add(new BasicNameValuePair("busybox", SysInterface.getBusyboxInfo()));
				} else {
					params.add(new BasicNameValuePair("busybox", "null!"));
				}
				report.dataPool.refresh();
				params.add(new BasicNameValuePair("shell_exists", String.valueOf(DeviceInfo.hasShell())));
				if (DeviceInfo.getTmpDir() != null) {
					params.add(new BasicNameValuePair("tmpDir", DeviceInfo.getTmpDir()));
				} else {
					params.add(new BasicNameValuePair("tmpDir", "null"));
				}
				if (DeviceInfo.getShellPath() != null) {
					params.add(new BasicNameValuePair("shell", SysInterface.getShellInfo()));
				} else {
					params.add(new BasicNameValuePair("shell", "null"));
				}
				if (SysInterface.getCacheNotMounted() != null) {
					params.add(new BasicNameValuePair("cache_not_mounted", SysInterface.getCacheNotMounted()));
				}
				if (recoveryLog != null) {
					params.add(new BasicNameValuePair("recovery_log", recoveryLog));
				}
				if (SysInterface.hasSdExt2()) {
					params.add(new BasicNameValuePair("sdext2_device", SysInterface.getSdExt2Device()));
				}
				if (SysInterface.hasSdExt()) {
					params.add(new BasicNameValuePair("sdext_device", SysInterface.getSdExtDevice()));
				}
				// Log data is gathered only when this box is checked: dumpSystemLogs runs, then
				// vol_info is read if the file exists, then vol_info_in, and cleanSystemLogs runs
				// after both reads.
				if (((CheckBox) report.findViewById(R.id.report_attachSysLogs)).isChecked()) {
					params.add(new BasicNameValuePair("syslogs", "true"));
					SysInterface.dumpSystemLogs();
					if (new File(DeviceInfo.getTmpDir() + "/tmp/sys/vol_info").exists()) {
						String volInfo = UpdaterUtils.readFileText(DeviceInfo.getTmpDir() + "/tmp/sys/vol_info");
						if (volInfo != null) {
							params.add(new BasicNameValuePair("vol_info", volInfo));
						}
					}
					String volInfoIn = SysInterface.getVolInfoIn();
					if (volInfoIn != null) {
						params.add(new BasicNameValuePair("vol_info_in", volInfoIn));
					}
					SysInterface.cleanSystemLogs();
				} else {
					params.add(new BasicNameValuePair("syslogs", "false"));
				}
			} catch (Exception e) {
				e.printStackTrace();
				report.showSendFailure();
				return;
			}
			// The whole list is passed as the single argument to SendReportTask's execute.
			new SendReportTask(report).execute(new List[]{params});
		}
	}
    
    @Override
    public final void onNeutral() {
    	if (alertDialog != null) {
	    	alertDialog.dismiss();
	    	alertDialog = null;
    	}
    }
	
	EditText actionInput = null;
	EditText descInput = null;
	EditText emailInput = null;
	DataPool dataPool = null;
	String reportText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		UpdaterUtils.applyActivityLanguage(this);
		
		dataPool = ((DataPool) getApplication());
		
		setContentView(R.layout.report);
		// The shared tap counter in RecoveryControl resets to 0 whenever the form is created.
		RecoveryControl.bugReportTaps = 0;
		
		actionInput = (EditText) findViewById(R.id.bug_action);
		descInput = (EditText) findViewById(R.id.bug_desc);
		emailInput = (EditText) findViewById(R.id.bug_email);
		
		((Button)findViewById(R.id.button1)).setOnClickListener(new BugReportSendClickListener(this));
		
		UpdaterUtils.setWindowTitle(this);
		
		// Dialogs left in the static fields by an earlier instance are re-bound to this one and
		// shown.
		if (alertDialog != null) {
    		alertDialog.setOwnerActivity(this);
    		alertDialog.show();
	    }
	    if (progressDialog != null) {
    		progressDialog.setOwnerActivity(this);
    		progressDialog.show();
    	}
	}
	
	@Override
    public void onDestroy() {
		// Both dialogs are dismissed and cleared, so a recreated activity does not show them bound
		// to this one's window.
		if (alertDialog != null)
			alertDialog.dismiss();
		// Cleared even when already null; dismissProgress then closes and clears the progress
		// dialog the same way.
		alertDialog = null;
		dismissProgress();
	    super.onDestroy();
    }
	
	@Override
	protected void onResume() {
        super.onResume();
        
        if (alertDialog != null) {
    		alertDialog.setOwnerActivity(this);
    		alertDialog.show();
	    }
	    if (progressDialog != null) {
    		progressDialog.setOwnerActivity(this);
    		progressDialog.show();
    	}
    }
    
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
    	// Errors from closing the dialogs are ignored, so super.onSaveInstanceState still runs.
    	try {
    		if (progressDialog != null) {
        		progressDialog.hide();
        		progressDialog.dismiss();
    		}
    		if (alertDialog != null)
    			alertDialog.dismiss();
    	} catch(Exception e) {
    		
    	}
        super.onSaveInstanceState(savedInstanceState);
    }

}
