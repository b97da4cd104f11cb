package ext.recovery.updater;

import android.content.DialogInterface;

final class CorrectMd5ClickListener implements DialogInterface.OnClickListener {
    final BackupChooser owner;
    private final String name;

    /**
     * string is the name handed on to Md5CorrectTask when a dialog button is clicked.
     */
    CorrectMd5ClickListener(BackupChooser backupChooser, String string) {
        owner = backupChooser;
        name = string;
    }

    public final void onClick(DialogInterface dialog, int which) {
        new Md5CorrectTask(this, name).run();
    }
}
