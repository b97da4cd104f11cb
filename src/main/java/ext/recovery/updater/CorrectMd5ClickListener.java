package ext.recovery.updater;

import android.content.DialogInterface;

final class CorrectMd5ClickListener implements DialogInterface.OnClickListener {
    final BackupChooser owner;
    private final String path;

    /**
     * path is the backup folder handed on to Md5CorrectTask when a dialog button is clicked.
     */
    CorrectMd5ClickListener(BackupChooser backupChooser, String path) {
        owner = backupChooser;
        this.path = path;
    }

    public final void onClick(DialogInterface dialog, int which) {
        new Md5CorrectTask(this, path).run();
    }
}
