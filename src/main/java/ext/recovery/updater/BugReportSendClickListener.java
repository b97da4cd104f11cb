package ext.recovery.updater;

import android.view.View;

final class BugReportSendClickListener implements View.OnClickListener {
    final BugReport owner;

    BugReportSendClickListener(BugReport bugReport) {
        owner = bugReport;
    }

    public final void onClick(View view) {
        owner.packageName = new String();
        // packageName holds the report text, with an action section followed by a problem section.
        owner.packageName = "Action was: \n\n" + owner.actionInput.getText().toString() + "\n\n\n\nProblem:\n" +
        owner.descInput.getText().toString();
        BugReport.runReportTask(owner);
    }

}
