package ext.recovery.updater;

import android.content.DialogInterface;
import android.widget.EditText;

import java.io.File;

final class BackupNameClickListener implements DialogInterface.OnClickListener {
	final BackupChooser chooser;

	private final EditText nameInput;
	private final String sourePath;
	private final String targetDir;

	BackupNameClickListener(BackupChooser chooser, EditText nameInput,
			String sourePath, String targetDir) {
		this.chooser = chooser;
		this.nameInput = nameInput;
		this.sourePath = sourePath;
		this.targetDir = targetDir;
	}

	public final void onClick(DialogInterface dialog, int whichButton) {
		String name = nameInput.getText().toString();
		name = name.replaceAll("[ \n`´?=/&%\\$§\"!°\\[\\]:\\^]", "");
		// A name is accepted only if a directory of that name can be created, or already exists,
		// under the app directory. An empty name, and "." or ".." that leave the folder, are always
		// rejected.
		File testFile = new File(DeviceInfo.getAppDir() + "/" + name);
		if ((!testFile.mkdir() && (!testFile.exists())) || (name.length() <= 0) || name.matches("\\.\\.?")) {
			new InvalidNameTask(this).run();
		} else {
			testFile.delete();
			// The duplicate check and the rename below use the filtered name.
			if (DeviceInfo.hasBackup(name)) {
				new DuplicateBackupErrorTask(this).run();
			} else {
				File source = new File(sourePath);
				File target = new File(targetDir + "/"
						+ name);
				if (!source.renameTo(target)) {
					DialogHelper.showToast(chooser.activity, "Error renaming that backup!");
				}
				new BackupRefreshTask(this, targetDir).run();
			}
		}
	}
}
