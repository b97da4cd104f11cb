package ext.recovery.updater;

import android.content.DialogInterface;

final class ConfirmClickListener implements DialogInterface.OnClickListener {
    final BackupChooser owner;
    private final String name;

    /**
     * string is the name handed on to Md5CheckTask when a dialog button is clicked.
     */
    ConfirmClickListener(BackupChooser backupChooser, String string) {
        owner = backupChooser;
        name = string;
    }

    public final void onClick(DialogInterface dialog, int which) {
        new Md5CheckTask(this, name).run();
    }
}
