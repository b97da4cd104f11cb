/*
 * Checks one backup file off the UI thread and reports to the given Handler through Messages. It
 * sends up to two md5_start updates, with arg1 as BackupChooser.md5FileCount, arg2 as the position
 * and a text. It then sends one outcome, md5summer_finish or md5_notok, carrying the file path.
 * Each sent message is also copied to resultMessage so attach can replay the latest one to a new
 * handler. The computed sum goes into the shared BackupChooser.md5Results map, and isInterrupted
 * is checked between stages so an interrupted thread stops without sending more.
 */
package ext.recovery.updater;

import android.app.Activity;
import android.app.ListActivity;
import android.os.Handler;
import android.os.Message;

import java.util.Locale;

/* Worker thread that checks the md5 sum of one backup file against the backup's nandroid.md5. */
final class Md5ScanThread extends WorkerThread {
    final BackupChooser owner;
    private String path;
    private int index;

    public Md5ScanThread(BackupChooser backupChooser, final Handler handler, ListActivity activity, String path, int index) {
        super(handler, activity);
        this.owner = backupChooser;
        this.path = path;
        this.index = index;
    }

    /**
     * Unlike WorkerThread.attach, this override keeps the old activity, and it always rebuilds
     * pendingMessage from resultMessage and sends it to the new handler.
     */
    public void attach(final Handler handler, Activity activity) {
        this.handler = handler;
        this.cancelled = false;
        if (this.pendingMessage != null) {
            this.pendingMessage.setTarget(this.handler);
        }
        this.pendingMessage = Message.obtain(this.resultMessage);
        this.pendingMessage.setTarget(this.handler);
        this.sendPendingMessage();
    }

    public void run() {
        String fileName = null;
        String dirPath = null;
        int lastSlashPosition = this.path.lastIndexOf('/');
        if (!this.isInterrupted()) {
            // The name and directory are split only when the last slash is past index 1: for
            // example, "/sdcard/b/boot.img" gives "boot.img" and "/sdcard/b".
            if (lastSlashPosition > 1) {
                fileName = this.path.substring(lastSlashPosition + 1);
                dirPath = this.path.substring(0, lastSlashPosition);
            }
            // With md5FileCount 4 and index 2, the first update shows position 3 and the second
            // shows 4.
            int position = BackupChooser.md5FileCount - this.index + 1;
            // This first update names the file before the md5 computation starts.
            this.pendingMessage = Message.obtain(this.handler, R.string.message_backupchooser_md5_start,
                    BackupChooser.md5FileCount, position,
                    owner.getString(R.string.backupchooser_md5sum_processing_currently) + " " + fileName);
            // Message.obtain(Message) returns a separate copy, so a later attach can send it while
            // the original is queued or already recycled.
            this.resultMessage = Message.obtain(this.pendingMessage);
            this.sendPendingMessage();
            if (!this.isInterrupted()) {
                UpdateInfo md5Check = new UpdateInfo();
                String md5 = UpdateInfo.fileMd5(this.path);
                // Looks in the nandroid.md5 next to the file for a line with a hex run followed
                // later by the file name.
                String remoteValue = UpdaterUtils.readMatchingLine(dirPath + "/nandroid.md5",
                        "([a-fA-F0-9]+).*" + fileName);
                if (!this.isInterrupted()) {
                    // Stored in lower case under the bare file name before the comparison, so
                    // mismatching files are recorded too. A file that could not be read has no
                    // sum and is reported as not ok below.
                    if (md5 != null) {
                        BackupChooser.md5Results.put(fileName, md5.toLowerCase(Locale.US));
                    }
                    if (!this.isInterrupted()) {
                        // The second update moves the bar on by one once the sum is computed.
                        position++;
                        this.pendingMessage = Message.obtain(this.handler, R.string.message_backupchooser_md5_start,
                                BackupChooser.md5FileCount, position, "Currently: " + fileName);
                        this.resultMessage = Message.obtain(this.pendingMessage);
                        this.sendPendingMessage();
                        // a missing entry in nandroid.md5 is only accepted for the android_secure image
                        if (md5 != null && (remoteValue != null || fileName.contains("android_secure"))) {
                            if (this.isInterrupted()) {
                                return;
                            }
                            // Only the android_secure image can reach here without an entry, and
                            // it passes without any comparison.
                            if (remoteValue == null) {
                                this.pendingMessage = Message.obtain(this.handler, R.string.message_backupchooser_md5summer_finish, this.path);
                                this.resultMessage = Message.obtain(this.pendingMessage);
                                this.sendPendingMessage();
                            } else {
                                if (this.isInterrupted()) {
                                    return;
                                }
                                md5Check.setDigestHex(md5);
                                md5Check.setRemoteValue(remoteValue);
                                if (md5Check.matches()) {
                                    this.pendingMessage = Message.obtain(this.handler, R.string.message_backupchooser_md5summer_finish, this.path);
                                    this.resultMessage = Message.obtain(this.pendingMessage);
                                    this.sendPendingMessage();
                                } else {
                                    this.pendingMessage = Message.obtain(this.handler, R.string.message_backupchooser_md5_notok, this.path);
                                    this.resultMessage = Message.obtain(this.pendingMessage);
                                    this.sendPendingMessage();
                                }
                            }
                        } else {
                            // For any other file, a missing entry or an unreadable file is reported
                            // the same way as a mismatch.
                            this.pendingMessage = Message.obtain(this.handler, R.string.message_backupchooser_md5_notok, this.path);
                            this.resultMessage = Message.obtain(this.pendingMessage);
                            this.sendPendingMessage();
                        }
                        // While cancelled, the thread stays alive and polls every 500 ms until
                        // attach clears the flag or an interrupt ends the wait, so the result can
                        // still be replayed to a new handler.
                        if (this.cancelled) {
                            while (this.cancelled) {
                                try {
                                    Thread.sleep(500L);
                                } catch (InterruptedException ex) {
                                    ex.printStackTrace();
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
