/*
 * Runs on a worker thread to write an image file into a device partition, posting progress and
 * result messages to a Handler as it goes. When the partition name lacks "recovery", it first
 * makes sure the flash_image tool exists by downloading it through downloadFile. downloadFile
 * streams to disk while computing an MD5 and, for a few tool URLs, checks that MD5 against a
 * remote value. For recovery it may first remove an installed theme. It then resets DeviceInfo's
 * failure count and calls flashImageFile repeatedly until it succeeds or the count reaches 6, and
 * posts success or failure; any exception also posts failure.
 */
package ext.recovery.updater;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.security.DigestInputStream;
import java.security.MessageDigest;

public final class RecoveryFlashTask extends WorkerThread {
    /**
     * Static, so every instance shares the partition and image path of the most recently
     * constructed task.
     */
    private static String partition;
    private static String imagePath;
    protected DeviceInfo device;
    protected UpdateInfo checker;

    protected String downloadUrl;
    protected URL url;
    protected URLConnection connection;
    protected BufferedInputStream input;
    protected FileOutputStream fileStream;
    protected File file;
    protected BufferedOutputStream output;
    protected byte[] digest;
    protected String fileName;
    protected String destDir;
    protected int attempts, contentLength;
    /**
     * Checked only in run's recovery branch, where a value longer than 7 characters enables the
     * theme check.
     */
    protected String propValue = null;
    protected boolean finished = false;

    public RecoveryFlashTask(Handler handler, Activity activity, DeviceInfo device, String partition, String imagePath) {
        super(handler, activity);
        this.device = device;
    	RecoveryFlashTask.partition = partition;
    	RecoveryFlashTask.imagePath = imagePath;
    	checker = new UpdateInfo();
    }

    /**
     * Sends pendingMessage only when showProgress is true, the task is not cancelled, and both
     * handler and message are non-null; in every other case it does nothing.
     */
    private void postMessage(boolean showProgress) {
        if (!cancelled) {
            if (showProgress && handler != null && pendingMessage != null) {
            	handler.sendMessage(pendingMessage);
            }
        }
    }
    /**
     * Returns false when a verified download's on-disk MD5 cannot be computed or does not match
     * the remote value. A third failure to open the connection throws MalformedURLException, and
     * read or write errors propagate as IOException. URLs naming none of toolbox, flash_image or
     * busybox skip verification and return true.
     */
    private boolean downloadFile() throws IOException {
        if (attempts != 0) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        pendingMessage = Message.obtain(handler, R.string.message_connecting_started, 0, 0, downloadUrl);
        postMessage(false);
        MessageDigest digester = null;
        InputStream inputStream = null;
        int tries = 0;

        // Up to three attempts to open the stream, with a 2 s pause after each attempt whether it
        // worked or not; the third failure throws.
        while (inputStream == null && tries < 3) {
            tries += 1;
            url = new URL(downloadUrl);
            connection = url.openConnection();
            connection.setUseCaches(false);
            contentLength = connection.getContentLength();
            try {
                inputStream = connection.getInputStream();
                // The DigestInputStream updates the MD5 as bytes pass through, so the digest
                // covers exactly the bytes written to the file.
                digester = MessageDigest.getInstance("MD5");
                inputStream = new DigestInputStream(inputStream,digester);
                input = new BufferedInputStream(inputStream);
            } catch (Exception e) {
            	if (tries == 3) {
            		throw new MalformedURLException();
            	}
            }
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
            }
        }

        file = new File(destDir + "/" + fileName);
        fileStream = new FileOutputStream(file);
        output = new BufferedOutputStream(fileStream, 4096);

        int progress = 0, bytesRead = 0;
        byte dataBuffer[] = new byte[4096];
        // Also stops if the thread is interrupted. progress is reused: first the byte count of
        // this read, then the running total in KB sent with the message; for example, 10,240 bytes
        // so far gives 10.
        while (!isInterrupted() && (progress = input.read(dataBuffer, 0, dataBuffer.length)) >= 0) {
            output.write(dataBuffer, 0, progress);
            bytesRead += progress;
            progress = bytesRead / 1024;
            if (!cancelled) {
            	pendingMessage = Message.obtain(handler, R.string.message_update_progressbar, progress, 0);
            	postMessage(false);
            }
        }
        digest = digester.digest();               
        output.close();
        fileStream.close();
        input.close();
        
        String md5Request = null;
        // Verification runs twice: first the streamed digest against the fetched remote value,
        // then a fresh MD5 of the file on disk against that same value.
        if (downloadUrl.contains("toolbox") || downloadUrl.contains("flash_image") || downloadUrl.contains("busybox")) {
        	if (downloadUrl.contains("flash_image")) {
        		md5Request = DeviceInfo.getCommScriptUrl() + "?" + "request=getmd5&f=" + "flash_image" + "&device=" + DeviceInfo.getDeviceCodename();
        	}
        	checker.fetchRemoteValue(md5Request);
        	checker.setDigestHex(digest);
        	// On a mismatch the downloaded file is deleted before the second check runs.
        	if (!checker.matches()) {
        		file.delete();
        	}
        	UpdateInfo fileCheck = new UpdateInfo();
        	String fileChecksumHex = UpdateInfo.fileMd5(file.getAbsolutePath());
        	if (fileChecksumHex != null) {
        		fileCheck.setDigestHex(fileChecksumHex);
            	fileCheck.setRemoteValue(checker.getRemoteValue());
        	}
        	else {
        		return false;
        	}
        	if (!fileCheck.matches()) {
        		return false;
        	}
        }    
    	return true;
    }

    @Override
    public final void run() {
        try {
        	if (!isInterrupted()) {
	            if (!partition.contains("recovery")) {
	                if (!DeviceInfo.isFlashImageExists()) {
	                	pendingMessage = Message.obtain(handler, R.string.message_downloading_flash_image);
	                	resultMessage = Message.obtain(pendingMessage);
	                	sendPendingMessage();
	                }
	                // Local counter: at most two download attempts while flash_image is still
	                // absent.
	                int attempts = 0;
	                while (!DeviceInfo.isFlashImageExists() && attempts < 2) {
	                	attempts += 1;
	                    downloadUrl = DeviceInfo.getCommScriptUrl() + "?" + "request=flash_image&device=" + DeviceInfo.getDeviceCodename();
	                    destDir = DeviceInfo.getAppDir() + "/tools";
	                    fileName = "flash_image";                    
	                    downloadFile();
	                }                
	            }
	            if (partition.contains("recovery")) {
	            	pendingMessage = Message.obtain(handler, R.string.message_download_fixing_4extprop);
	            	resultMessage = Message.obtain(pendingMessage);
	                postMessage(true);
	                Thread.sleep(1000);
	                try {
	                	// Any exception in this block is swallowed, so the theme step never stops
	                	// the flash.
	                	if (propValue.length() > 7) {
	                		new ThemeManager(DeviceInfo.getDataPool());
	                		if (ThemeManager.themeExists()) {
	                            pendingMessage = Message.obtain(handler, R.string.message_download_uninstall_classic_theme);
	                            resultMessage = Message.obtain(pendingMessage);
	                            postMessage(true);
	                            ThemeManager.deleteThemeDirs();
	                            Thread.sleep(1000);
	                		}
	                	}
	                } catch (Exception e) {
	                }
	            }
	            
	            pendingMessage = Message.obtain(handler, R.string.message_flashing);
            	resultMessage = Message.obtain(pendingMessage);
                sendPendingMessage();
                Thread.sleep(1000);
                DeviceInfo.resetFailureCount();

                // When isSystemExt is false, one flash attempt runs here and its result is not
                // checked; the loop below then flashes again.
                if (!SysInterface.isSystemExt()) {
                    DeviceInfo.flashImageFile(partition, imagePath);
                }
                // Repeats until flashImageFile returns true or getFailureCount reaches 6, posting
                // the current count on each retry below 6.
                while(!DeviceInfo.flashImageFile(partition, imagePath)) {
                    if (DeviceInfo.getFailureCount() < 6) {
                    	pendingMessage = Message.obtain(handler, R.string.message_flashing, DeviceInfo.getFailureCount(), 0);
                    	resultMessage = Message.obtain(pendingMessage);
                        postMessage(true);
                    }
                    else {
                    	break;
                    }
                }
                // The outcome is judged by the failure count, not by the last return value: a
                // count below 6 reports success.
                if (DeviceInfo.getFailureCount() < 6) {
                	pendingMessage = Message.obtain(handler, R.string.message_flashOk);
                	resultMessage = Message.obtain(pendingMessage);
                    postMessage(true);
                }
                else {
                	pendingMessage = Message.obtain(handler, R.string.message_flashNotOk);
                	resultMessage = Message.obtain(pendingMessage);
                    postMessage(true);
                }
        	}
        } catch (Exception e) {
        	// Any exception, including one thrown by downloadFile, ends the task with the failure
        	// message.
        	pendingMessage = Message.obtain(handler, R.string.message_flashNotOk);
        	resultMessage = Message.obtain(pendingMessage);
        	postMessage(true);
        }
    }
}
