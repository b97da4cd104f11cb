package ext.recovery.updater;

final class ChooserDismissTask implements Runnable {
	final ChooserClickListener owner;

	ChooserDismissTask(ChooserClickListener chooserClickListener) {
		owner = chooserClickListener;
	}

	/**
	 * Closes the chooser's progress and drops the static dialog reference.
	 */
	public final void run() {
		owner.owner.dismissProgress();
		BackupChooser.currentDialog = null;
	}

}
