/*
 * Handles the two messages sent by the checksum work, on the handler's thread. The first opens a
 * cancelable progress dialog that names the zip. The second closes it and shows the result. When
 * zips are queued, the result dialog offers Proceed, which goes on to the next install, and
 * Cancel, which resets Recovery; otherwise it offers only Proceed. Each result message then stops
 * the install thread.
 */
package ext.recovery.updater;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;

final class Md5MessageHandler extends Handler
{
    final Recovery recovery;
    
    Md5MessageHandler(Recovery parent)
    {
        recovery = parent;
    }
    
    public final void handleMessage(Message msg)
    {
        switch (msg.what)
        {
            // The message codes are string resource ids, so the same id also supplies the title.
            // Any earlier progress dialog is dismissed before the new one is built.
            case R.string.message_recovery_calc_md5sum:
                recovery.dismissProgress();
                recovery.progressDialog = new ProgressDialog(recovery.ownerActivity);
                recovery.progressDialog.setTitle(recovery.getString(R.string.message_recovery_calc_md5sum));
                recovery.progressDialog.setCancelable(true);
                // Back cancels the dialog and reaches Md5ProgressCancelListener; a touch outside
                // does not.
                recovery.progressDialog.setCancelMessage(new Message());
                recovery.progressDialog.setCanceledOnTouchOutside(false);
                recovery.progressDialog.setOnCancelListener(new Md5ProgressCancelListener(this));
                // A String path such as '/sdcard/rom.zip' is shown as 'File: rom.zip'; a null or
                // non-String obj gets an empty message.
                if (msg.obj != null && msg.obj instanceof String)
                {
                    String currentZip = (String) msg.obj;
                    int subIndex = currentZip.lastIndexOf('/');
                    if (subIndex != -1)
                    {
                        currentZip = currentZip.substring(subIndex + 1);
                        recovery.progressDialog.setMessage("File: " + currentZip);
                    }
                }
                else
                    recovery.progressDialog.setMessage("");
                recovery.progressDialog.show();
                break;
            case R.string.message_recovery_md5sum:
                recovery.dismissProgress();
                if (msg.obj != null && msg.obj instanceof String)
                {
                    String message = (String) msg.obj;
                    // obj is 'path:sum', split at the last colon: '/sdcard/rom.zip:0a1b' gives
                    // zipPath '/sdcard/rom.zip' and md5sum '0a1b'.
                    String zipPath = message.substring(0, message.lastIndexOf(':'));
                    String md5sum;
                    // At least two characters must follow the colon, so 'x.zip:' and 'x.zip:a'
                    // both show 'error'.
                    if (message.length() > message.lastIndexOf(':') + 2)
                        md5sum = message.substring(message.lastIndexOf(':') + 1);
                    else
                        md5sum = "error";
                    String zipName = zipPath;
                    int subIndex = zipName.lastIndexOf('/');
                    if (subIndex != -1)
                        zipName = zipName.substring(subIndex + 1);
                    // Emptiness is tested before this path is removed, so a queue that held only
                    // this zip still gets the two-button dialog and is then empty.
                    if (!Recovery.zipQueue.isEmpty())
                    {
                        if (Recovery.zipQueue.contains(zipPath))
                        {
                            int zqIndex = Recovery.zipQueue.indexOf(zipPath);
                            if (zqIndex >= 0)
                                Recovery.zipQueue.remove(zqIndex);
                        }
                        // Not cancelable, so a button must be pressed. The dialog is kept in
                        // Recovery.currentDialog, and each button's task clears it.
                        Recovery.currentDialog = new AlertDialog.Builder(recovery.ownerActivity)
                            .setTitle(recovery.getString(R.string.recovery_dlg_md5sum_of) + " " + zipName)
                            .setCancelable(false)
                            .setMessage(md5sum)
                            .setPositiveButton(recovery.getString(R.string.dlg_proceed), new Md5ProceedListener(this))
                            .setNegativeButton(recovery.getString(R.string.dlg_cancel), new Md5CancelListener(this))
                            .show();
                    }
                    else
                        Recovery.currentDialog = new AlertDialog.Builder(recovery.ownerActivity)
                            .setTitle(recovery.getString(R.string.recovery_dlg_md5sum_of) + " " + zipName)
                            .setCancelable(false)
                            .setMessage(md5sum)
                            .setPositiveButton(recovery.getString(R.string.dlg_proceed), new Md5ConfirmListener(this))
                            .show();
                }
                // Runs for every md5sum message, including one whose obj is not a String and so
                // shows no dialog.
                Recovery.stopInstallThread();
                break;
            default:
                break;
        }
    }
}
