/*
 * Checks the e-mail field before a bug report goes out and shows one of two dialogs, kept in the
 * static BugReport.alertDialog.
 */
package ext.recovery.updater;

final class BugSendConfirmTask implements Runnable {
	final BugReport owner;

	BugSendConfirmTask(BugReport report) {
		owner = report;
	}

	public final void run() {
		// An address shorter than two characters, such as "a", only gets a prompt to enter data.
		// Otherwise a confirm dialog shows the address and a question, with BugConfirmYesTask and
		// BugConfirmNoTask as the answers.
		if (owner.emailInput.getText().toString().length() < 2) {
            		BugReport.alertDialog = DialogHelper.showMessageDialog(owner, owner.getString(R.string.reports_bug_mail_must_input_data));
           	BugReport.alertDialog.show();
            	} else {
                	BugConfirmYesTask onYes = new BugConfirmYesTask(this);
                	BugConfirmNoTask onNo = new BugConfirmNoTask(this);
                	BugReport.alertDialog = DialogHelper.createConfirmDialog(owner, owner.emailInput.getText().toString() + "\n\n" + owner.getString(R.string.control_device_detected_is_correct),
                	    onYes, onNo);
                	BugReport.alertDialog.show();
            	}
		
	}

}
