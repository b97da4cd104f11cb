/*
 * Closes the current backup chooser dialog and then starts an md5 check on the selected backup
 * entry's path.
 */
package ext.recovery.updater;

final class StartMd5CheckRunnable implements Runnable
{
    final BackupChooser chooser;
    private final BackupEntry option;

    StartMd5CheckRunnable( BackupChooser chooser, BackupEntry option )
    {
        this.chooser = chooser;
        this.option = option;
    }

    @Override
    public final void run()
    {
        chooser.dismissDialog();
        chooser.runMd5Check(option.getPath());
    }
}
