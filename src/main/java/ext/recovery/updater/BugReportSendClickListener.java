package ext.recovery.updater;

import android.view.View;

final class BugReportSendClickListener implements View.OnClickListener {
    final BugReport owner;

    BugReportSendClickListener(BugReport bugReport) {
        owner = bugReport;
    }

    public final void onClick(View view) {
        // The report text holds an action section followed by a problem section.
        owner.reportText = "Action was: \n\n" + owner.actionInput.getText().toString() + "\n\n\n\nProblem:\n" +
        owner.descInput.getText().toString();
        BugReport.runReportTask(owner);
    }

}
