/*
 * Background worker that downloads one file and reports each step to a Handler as a Message. It
 * checks the data's MD5 against values fetched from the server and, unless skipMd5 is set,
 * extracts, verifies and flashes the recovery image. configure() must run before start(). run()
 * calls download(true), which connects with retries, streams the body through a DigestInputStream
 * into directory/fileName and applies checksum checks chosen by the URL. run() then does the theme
 * steps, the md5Url check, extraction and flashing. Status messages are also copied to
 * resultMessage, which attach() replays to a new Handler.
 */
package ext.recovery.updater;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class RecoveryDownloadThread extends WorkerThread {
   protected String url;
   protected String fileName;
   protected String directory;
   protected String md5Url;
   /**
    * Holds the remote MD5 and the local digest for each comparison. configure() creates it, so
    * download() needs configure() first.
    */
   protected UpdateInfo checker;
   /**
    * Byte count from the Content-Length header, or -1 when unknown. It feeds the KB total and the
    * checking-md5 message.
    */
   protected int contentLength;
   private boolean cancelled2;
   /**
    * A non-zero value marks a repeat attempt, and download() then waits one second before
    * connecting.
    */
   protected int retry;
   /**
    * MD5 of the bytes copied by the last download() call, which run() compares against md5Url.
    */
   protected byte[] digest;
   protected String device;
   protected File file;
   protected BufferedInputStream input;
   protected FileOutputStream fileStream;
   protected BufferedOutputStream output;
   protected URL connectionUrl;
   protected URLConnection connection;
   /**
    * A version longer than 7 characters makes run() remove the classic theme directories when they
    * exist. A null version throws inside that try block and just skips the step.
    */
   protected String version = null;
   protected DeviceInfo deviceInfo;
   /**
    * When true, run() skips its md5Url check and download() verifies apk and zip files itself
    * instead.
    */
   protected boolean skipMd5 = false;

   public RecoveryDownloadThread(Handler handler, Activity activity, DeviceInfo deviceInfo, String version, int retry) {
      super(handler, activity);
      this.version = version;
      this.deviceInfo = deviceInfo;
      this.skipMd5 = false;
      this.retry = retry;
      this.cancelled2 = false;
   }

   /**
    * Posts pendingMessage only when showProgress is true, the thread is not cancelled and both
    * handler and message exist. Otherwise the message is silently dropped.
    */
   private void sendProgress(boolean showProgress) {
      if(!this.cancelled && showProgress) {
         if(this.handler != null && this.pendingMessage != null) {
            this.handler.sendMessage(this.pendingMessage);
         }
      }
   }

   /**
    * Returns true when the file is kept and passed the checksum checks that apply to its URL type.
    * It returns false on interruption or mismatch. After four failed connection attempts it throws
    * MalformedURLException. With showProgress false, start and progress messages are not posted,
    * but checksum outcome messages still are.
    */
   private boolean download(boolean showProgress) throws IOException {
      String zipName = null;
      // A retry pauses one second first; an interrupt during the pause is printed and ignored.
      if(this.retry != 0) {
         try {
            sleep(1000L);
         } catch (InterruptedException e) {
            e.printStackTrace();
         }
      }

      // resultMessage gets a copy because a Message can be sent only once, and attach() later
      // replays that copy.
      this.pendingMessage = Message.obtain(this.handler, R.string.message_connecting_started, 0, 0, this.url);
      if(showProgress) {
         this.resultMessage = Message.obtain(this.pendingMessage);
      }

      this.sendProgress(showProgress);
      MessageDigest md5 = null;
      InputStream is = null;

      // Up to four connection attempts
      for(int tries = 0; is == null && tries < 4; ++tries) {
         // Each pass opens a new connection, and the loop stops as soon as is is set, after at
         // most tries 0 to 3.
         this.connectionUrl = new URL(this.url);
         this.connection = this.connectionUrl.openConnection();
         this.connection.setUseCaches(false);
         // getContentLength() gives -1 when the server sends no length, which makes totalCount 0
         // below.
         this.contentLength = this.connection.getContentLength();

         try {
            is = this.connection.getInputStream();
            // The digest is created only after getInputStream succeeds, so md5 is non-null
            // whenever the loop ends normally.
            md5 = MessageDigest.getInstance("MD5");
            is = new DigestInputStream(is, md5);
            this.input = new BufferedInputStream(is);
         } catch (Exception e) {
            // Failures on tries 0 to 2 are swallowed so the loop retries. The fourth becomes
            // MalformedURLException, which run() reports as a connection error.
            if(tries == 3) {
               throw new MalformedURLException();
            }
         }

         // Every pass after the first ends with a one-second pause, whether or not it connected.
         if(tries != 0) {
            try {
               sleep(1000L);
            } catch (InterruptedException e) {
               ;
            }
         }
      }

      // Total size in whole KB: 2,500,000 bytes gives 2441, and an unknown length of -1 gives 0
      // because integer division truncates toward zero.
      int totalCount = this.contentLength / 1024;
      this.pendingMessage = Message.obtain(this.handler, R.string.message_download_started, totalCount, 0, "");
      if(showProgress) {
         this.resultMessage = Message.obtain(this.pendingMessage);
      }

      this.sendProgress(showProgress);
      // Any existing file at the target is removed first. A failed delete is ignored, since the
      // FileOutputStream below truncates the file anyway.
      this.file = new File(this.directory + "/" + this.fileName);

      try {
         if(this.file.exists()) {
            this.file.delete();
         }
      } catch (Exception e) {
         ;
      }

      this.fileStream = new FileOutputStream(this.file);
      this.output = new BufferedOutputStream(this.fileStream, 4096);
      byte[] data = new byte[4096];
      int total = 0;

      // Checking isInterrupted() before each chunk lets an interrupt stop the copy between reads.
      // The partial file is then deleted by run().
      while(!this.isInterrupted()) {
         int count = this.input.read(data, 0, data.length);
         if(count < 0) {
            break;
         }

         this.output.write(data, 0, count);
         total += count;
         // After three full 4096-byte reads, total is 12288 and downloadedKb is 12.
         int downloadedKb = total / 1024;
         if(!this.cancelled) {
            this.pendingMessage = Message.obtain(this.handler, R.string.message_update_progressbar, downloadedKb, 0);
            this.sendProgress(showProgress);
         }
      }

      // The digest is finished before the streams close. If the copy was interrupted, the partial
      // digest goes unused because false is returned next.
      this.digest = md5.digest();
      this.output.close();
      this.fileStream.close();
      this.input.close();
      if(this.isInterrupted()) {
         return false;
      }

      String md5Request;
      // An apk download is checked against the server's apk checksum right away. A match falls
      // through to the checks below, where skipMd5 returns at the apk test.
      if(this.url.contains("?apk")) {
         md5Request = DeviceInfo.getCommScriptUrl() + "?request=getmd5apk";
         this.checker.fetchRemoteValue(md5Request);
         this.checker.setDigestHex(this.digest);
         if(!this.checker.matches()) {
            this.file.delete();
            if(!this.isInterrupted()) {
               this.pendingMessage = Message.obtain(this.handler, R.string.message_download_md5sum_notok);
               this.resultMessage = Message.obtain(this.pendingMessage);
               this.sendProgress(true);
            }

            return false;
         }
      } else {
         md5Request = null;
      }

      UpdateInfo fileCheck;
      // Plain downloads take this branch, and toolbox, flash_image and busybox take the else
      // branch. With skipMd5 false nothing here runs and the method returns true, leaving the
      // md5Url check to run().
      if(!this.url.contains("toolbox") && !this.url.contains("flash_image") && !this.url.contains("busybox")) {
         if(this.skipMd5) {
            // This is a plain contains test, so an apk URL returns true here without the zip
            // lookup.
            if(this.url.contains("apk")) {
               this.pendingMessage = Message.obtain(this.handler, R.string.message_download_md5sum_ok);
               this.resultMessage = Message.obtain(this.pendingMessage);
               this.sendProgress(true);

               try {
                  sleep(600L);
               } catch (InterruptedException e) {
                  e.printStackTrace();
               }

               return true;
            }

            // arg1 here is contentLength in bytes, unlike the KB values posted as progress.
            this.pendingMessage = Message.obtain(this.handler, R.string.message_download_checking_md5, this.contentLength, 0);
            this.resultMessage = Message.obtain(this.pendingMessage);
            this.sendProgress(true);

            try {
               sleep(1000L);
            } catch (InterruptedException e) {
               e.printStackTrace();
            }

            // The zip name comes from the f= parameter: for a URL ending in
            // f=recovery.zip&device=x, group 1 is recovery.zip. Without a match zipName stays
            // null.
            Pattern pattern = Pattern.compile(".*f=(.*\\.zip).*");
            Matcher matcher = pattern.matcher(this.url);
            if(matcher.find()) {
               zipName = matcher.group(1);
            }

            // The expected value is looked up by zip name and device codename, then compared with
            // the streamed digest.
            String zipMd5Request = DeviceInfo.getCommScriptUrl() + "?request=getmd5&f=" + zipName + "&device=" + DeviceInfo.getDeviceCodename();
            this.checker.fetchRemoteValue(zipMd5Request);
            this.checker.setDigestHex(this.digest);
            if(!this.checker.matches()) {
               this.file.delete();
               this.pendingMessage = Message.obtain(this.handler, R.string.message_download_md5sum_notok);
               this.resultMessage = Message.obtain(this.pendingMessage);
               this.sendProgress(true);
               return false;
            }

            // Re-check the file as written to disk against the server value
            fileCheck = new UpdateInfo();
            // The file is hashed again from disk and compared with the same remote value, so data
            // written differently from what was streamed is caught. If fileMd5 gives null, this
            // block is skipped and the method returns true.
            String md5Hex = UpdateInfo.fileMd5(this.file.getAbsolutePath());
            if(md5Hex != null) {
               fileCheck.setDigestHex(md5Hex);
               fileCheck.setRemoteValue(this.checker.getRemoteValue());
               if(fileCheck.matches()) {
                  this.pendingMessage = Message.obtain(this.handler, R.string.message_download_md5sum_ok);
                  this.resultMessage = Message.obtain(this.pendingMessage);
                  this.sendProgress(true);

                  try {
                     sleep(600L);
                  } catch (InterruptedException e) {
                     e.printStackTrace();
                  }

                  return true;
               }

               this.pendingMessage = Message.obtain(this.handler, R.string.message_download_md5sum_notok);
               this.resultMessage = Message.obtain(this.pendingMessage);
               this.sendProgress(true);
               return false;
            }
         }
      } else {
         // Each helper tool has its own checksum request, and flash_image is looked up by name and
         // device codename.
         if(this.url.contains("toolbox")) {
            md5Request = DeviceInfo.getCommScriptUrl() + "?request=getmd5toolbox";
         } else if(this.url.contains("flash_image")) {
            md5Request = DeviceInfo.getCommScriptUrl() + "?request=getmd5&f=" + "flash_image" + "&device=" + DeviceInfo.getDeviceCodename();
         } else if(this.url.contains("busybox")) {
            md5Request = DeviceInfo.getCommScriptUrl() + "?request=getmd5busybox";
         }

         this.checker.fetchRemoteValue(md5Request);
         this.checker.setDigestHex(this.digest);
         // Only toolbox and busybox return on a mismatch here. A flash_image mismatch deletes the
         // file and goes on to the on-disk recheck.
         if(!this.checker.matches()) {
            this.file.delete();
            if(this.url.contains("toolbox")) {
               this.pendingMessage = Message.obtain(this.handler, R.string.message_download_md5sum_notok);
               this.resultMessage = Message.obtain(this.pendingMessage);
               this.sendProgress(true);
               return false;
            }

            if(this.url.contains("busybox")) {
               this.pendingMessage = Message.obtain(this.handler, R.string.message_download_md5sum_notok);
               this.resultMessage = Message.obtain(this.pendingMessage);
               this.sendProgress(true);
               return false;
            }
         }

         // Same on-disk recheck as in the plain branch: a null fileMd5 skips it, and a mismatch
         // posts md5sum_notok and returns false.
         fileCheck = new UpdateInfo();
         String md5Hex = UpdateInfo.fileMd5(this.file.getAbsolutePath());
         if(md5Hex != null) {
            fileCheck.setDigestHex(md5Hex);
            fileCheck.setRemoteValue(this.checker.getRemoteValue());
            if(!fileCheck.matches()) {
               this.pendingMessage = Message.obtain(this.handler, R.string.message_download_md5sum_notok);
               this.resultMessage = Message.obtain(this.pendingMessage);
               this.sendProgress(true);
               return false;
            }
         }
      }

      return true;
   }

   /**
    * Hands the worker a new Handler. It clears cancelled, re-targets any pending message and sends
    * a fresh copy of resultMessage, so the new handler shows the latest state. resultMessage must
    * already be set, which happens once download(true) has posted its first message.
    */
   @Override
   public final void attach(Handler newHandler, Activity newActivity) {
      this.handler = newHandler;
      this.cancelled = false;
      if(this.pendingMessage != null) {
         this.pendingMessage.setTarget(newHandler);
      }

      this.pendingMessage = Message.obtain(this.resultMessage);
      this.pendingMessage.setTarget(this.handler);
      this.sendProgress(true);
   }

   /**
    * Must run before start(). It sets the URL, target, checksum URL and skipMd5, and creates the
    * UpdateInfo that download() and run() share.
    */
   @Override
   public final void configure(String url, String fileName, String directory, String md5Url, boolean skipMd5) {
      this.url = url;
      this.directory = directory;
      this.fileName = fileName;
      this.checker = new UpdateInfo();
      this.md5Url = md5Url;
      this.skipMd5 = skipMd5;
   }

   protected final void cancel2() {
      this.cancelled2 = true;
   }

   @Override
   public final void run() {
      UpdaterUtils.applySavedLanguage(DeviceInfo.getDataPool());
      // A leftover file from an earlier run is deleted before downloading.
      File oldFile = new File(this.directory + "/" + this.fileName);
      if(oldFile.exists()) {
         oldFile.delete();
      }

      this.device = DeviceInfo.getDeviceCodename();

      try {
         // Only a completed, non-interrupted download continues. Otherwise the else branch deletes
         // the file.
         boolean downloaded = this.download(true);
         if(!this.isInterrupted() && downloaded) {
            this.pendingMessage = Message.obtain(this.handler, R.string.message_download_exporting_themeprop);
            this.resultMessage = Message.obtain(this.pendingMessage);
            this.sendProgress(true);
            sleep(500L);
            // The theme is exported, then the old theme.prop in the storage directory is removed.
            // Each step posts its own message followed by a short pause.
            PreferenceSync.exportTheme();
            File themeProp = new File(DeviceInfo.getStorageDir() + "/" + "theme.prop");
            if(themeProp.exists()) {
               themeProp.delete();
            }

            this.pendingMessage = Message.obtain(this.handler, R.string.message_download_fixing_themeprop);
            this.resultMessage = Message.obtain(this.pendingMessage);
            this.sendProgress(true);
            sleep(500L);
            this.pendingMessage = Message.obtain(this.handler, R.string.message_download_fixing_4extprop);
            this.resultMessage = Message.obtain(this.pendingMessage);
            this.sendProgress(true);
            sleep(1000L);

            try {
               // Any exception in this theme cleanup is ignored, so the flow goes on.
               if(this.version.length() > 7) {
                  new ThemeManager(DeviceInfo.getDataPool());
                  if(ThemeManager.themeExists()) {
                     this.pendingMessage = Message.obtain(this.handler, R.string.message_download_uninstall_classic_theme);
                     this.resultMessage = Message.obtain(this.pendingMessage);
                     this.sendProgress(true);
                     ThemeManager.deleteThemeDirs();
                     sleep(1000L);
                  }
               }
            } catch (Exception e) {
               ;
            }

            // The completion message shows download/name when the target directory path contains
            // "download", and the bare file name otherwise.
            String shownName = this.fileName;
            if(this.directory.contains("download")) {
               shownName = "download/" + this.fileName;
            }

            this.pendingMessage = Message.obtain(this.handler, R.string.message_download_complete, shownName);
            this.resultMessage = Message.obtain(this.pendingMessage);
            this.sendProgress(true);
            sleep(1000L);
            // With skipMd5 set, run() ends after the completion message, with no md5Url check,
            // extraction or flashing.
            if(!this.skipMd5) {
               this.pendingMessage = Message.obtain(this.handler, R.string.message_download_checking_md5, contentLength, 0);
               this.resultMessage = Message.obtain(this.pendingMessage);
               this.sendProgress(true);
               // The remote value for md5Url is compared with the digest recorded by
               // download(true).
               this.checker.fetchRemoteValue(this.md5Url);
               this.checker.setDigestHex(this.digest);

               try {
                  sleep(1000L);
               } catch (InterruptedException e) {
                  e.printStackTrace();
               }

               if(this.checker.matches()) {
                  this.pendingMessage = Message.obtain(this.handler, R.string.message_download_md5sum_ok);
                  this.resultMessage = Message.obtain(this.pendingMessage);
                  this.sendProgress(true);

                  try {
                     sleep(700L);
                  } catch (InterruptedException e) {
                     e.printStackTrace();
                  }

                  this.pendingMessage = Message.obtain(this.handler, R.string.message_decompressing);
                  this.resultMessage = Message.obtain(this.pendingMessage);
                  this.sendProgress(true);
                  // extractRecovery() and verifyRecoveryMd5() act through DeviceInfo. Either one
                  // failing posts its own error message and stops before flashing.
                  if(this.deviceInfo.extractRecovery()) {
                     this.pendingMessage = Message.obtain(this.handler, R.string.message_unzipMd5Check);
                     this.resultMessage = Message.obtain(this.pendingMessage);
                     this.sendProgress(true);

                     try {
                        sleep(700L);
                     } catch (InterruptedException e) {
                        e.printStackTrace();
                     }

                     if(this.deviceInfo.verifyRecoveryMd5()) {
                        this.pendingMessage = Message.obtain(this.handler, R.string.message_flashing);
                        this.resultMessage = Message.obtain(this.pendingMessage);
                        this.sendProgress(true);
                        int attempt = 0;

                        // Fetch the flash_image tool if it is missing, up to eight attempts
                        while(!DeviceInfo.isFlashImageExists() && attempt < 8) {
                           // Fetching the tool reuses download(false), which overwrites url,
                           // directory and fileName, so after this loop they describe flash_image,
                           // not the recovery package. Each call's result is ignored, and the loop
                           // re-tests isFlashImageExists instead.
                           this.url = DeviceInfo.getCommScriptUrl() + "?request=flash_image&device=" + DeviceInfo.getDeviceCodename();
                           this.directory = DeviceInfo.getAppDir() + "/tools";
                           this.fileName = "flash_image";
                           this.download(false);
                           ++attempt;
                        }

                        // The failure counter is reset so the retry loop below counts only this
                        // flash.
                        DeviceInfo.resetFailureCount();
                        if(!SysInterface.isSystemExt()) {
                           DeviceInfo.flashImageFile("recovery", DeviceInfo.getRecoveryDir() + "/" + "recovery.img");
                        }

                        // The flash repeats until it succeeds or getFailureCount() reaches 6, and
                        // each failure count is posted in arg1.
                        while(!DeviceInfo.flashImageFile("recovery", DeviceInfo.getRecoveryDir() + "/" + "recovery.img") && DeviceInfo.getFailureCount() < 6) {
                           this.pendingMessage = Message.obtain(this.handler, R.string.message_flashing, DeviceInfo.getFailureCount(), 0);
                           this.resultMessage = Message.obtain(this.pendingMessage);
                           this.sendProgress(true);
                        }

                        // A count still below 6 is reported as a successful flash.
                        if(DeviceInfo.getFailureCount() < 6) {
                           this.pendingMessage = Message.obtain(this.handler, R.string.message_flashOk);
                           this.resultMessage = Message.obtain(this.pendingMessage);
                           this.sendProgress(true);
                        } else {
                           this.pendingMessage = Message.obtain(this.handler, R.string.message_flashNotOk);
                           this.resultMessage = Message.obtain(this.pendingMessage);
                           this.sendProgress(true);
                        }
                     } else {
                        // the refused image is not kept, so Browse never offers it as a pending flash
                        DeviceInfo.clearRecoveryDir();
                        this.pendingMessage = Message.obtain(this.handler, R.string.message_unzipMd5NotOk);
                        this.resultMessage = Message.obtain(this.pendingMessage);
                        this.sendProgress(true);
                     }
                  } else {
                     this.pendingMessage = Message.obtain(this.handler, R.string.message_decompressError);
                     this.resultMessage = Message.obtain(this.pendingMessage);
                     this.sendProgress(true);
                  }
               } else {
                  this.pendingMessage = Message.obtain(this.handler, R.string.message_download_md5sum_notok);
                  this.resultMessage = Message.obtain(this.pendingMessage);
                  this.sendProgress(true);
               }
            }
         } else {
            // A failed or interrupted download leaves no file behind.
            this.file.delete();
         }
      } catch (MalformedURLException e) {
         // Reached after four failed connection attempts in download(), or when a URL cannot be
         // parsed.
         this.pendingMessage = Message.obtain(this.handler, R.string.message_error_connecting, 0, 0, "Unknown error connecting to server");
         this.resultMessage = Message.obtain(this.pendingMessage);
         this.sendProgress(true);
      } catch (FileNotFoundException e) {
         // A FileNotFoundException thrown outside the connection retry loop, such as when the
         // target file cannot be opened for writing, ends here.
         this.pendingMessage = Message.obtain(this.handler, R.string.message_error_message_general, 0, 0, "Requested file couldn't be downloaded");
         this.resultMessage = Message.obtain(this.pendingMessage);
         this.sendProgress(true);
      } catch (Exception e) {
         // Everything else, including an interrupt during the sleeps in run(), is reported as a
         // general download error.
         this.pendingMessage = Message.obtain(this.handler, R.string.message_error_message_general, 0, 0, "Error downloading");
         this.resultMessage = Message.obtain(this.pendingMessage);
         this.sendProgress(true);
      }

   }
}
