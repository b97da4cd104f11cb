/*
 * Downloads one file to a local path while computing its MD5 on the fly, then asks the server for
 * the expected MD5 and keeps the file only if the two agree. The constructor builds both request
 * URLs. download() streams the body through a DigestInputStream into the destination file, then
 * hands the digest and the fetched remote value to an UpdateInfo. On a mismatch it deletes the
 * file. Any exception is printed and reported as false.
 */
package ext.recovery.updater;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.security.DigestInputStream;
import java.security.MessageDigest;

public final class Md5Downloader {
   private UpdateInfo md5Checker;
   private byte[] digest;
   private String url;
   private String md5Url;
   private String destPath;
   private String device;
   private String fileName;

   public Md5Downloader(String urlBase, String fileName, String localFileName, String deviceName, String destinationPath) {
      this.device = deviceName;
      this.fileName = localFileName;
      // Example: base "S?f=", fileName "a.zip" and device "d" give "S?f=a.zip&device=d". The
      // checksum URL below uses localFileName, not fileName.
      this.url = urlBase + fileName + "&device=" + this.device;
      this.destPath = destinationPath;
      this.md5Url = DeviceInfo.getCommScriptUrl() + "?request=getmd5&f=" + localFileName;
   }

   public final boolean download() {
      this.md5Checker = new UpdateInfo();

      try {
         URL downloadUrl = new URL(this.url);
         URLConnection connection = downloadUrl.openConnection();
         connection.setUseCaches(false);
         connection.getContentLength();
         InputStream is = connection.getInputStream();
         MessageDigest md5 = MessageDigest.getInstance("MD5");
         DigestInputStream md5Is = new DigestInputStream(is, md5);
         BufferedInputStream bis = new BufferedInputStream(md5Is);
         File outputFile = new File(this.destPath);
         FileOutputStream fos = new FileOutputStream(outputFile);
         BufferedOutputStream bfos = new BufferedOutputStream(fos, 1024);
         byte[] data = new byte[1024];

         int count;
         // read returns -1 only at end of stream, so a zero-byte read just writes nothing and
         // loops again.
         while((count = bis.read(data, 0, data.length)) >= 0) {
            bfos.write(data, 0, count);
         }

         // The digest is taken after the loop so it covers every byte read, and calling digest()
         // resets the MessageDigest.
         this.digest = md5.digest();
         bfos.close();
         fos.close();
         bis.close();
         // Compare the digest of the downloaded data with the one published by the server
         this.md5Checker.fetchRemoteValue(this.md5Url);
         this.md5Checker.setDigestHex(this.digest);
         // On mismatch the file is deleted, so only data matching the server value stays at
         // destPath.
         if(!this.md5Checker.matches()) {
            outputFile.delete();
            return false;
         } else {
            return true;
         }
      } catch (MalformedURLException e) {
         e.printStackTrace();
      } catch (FileNotFoundException e) {
         e.printStackTrace();
      } catch (Exception e) {
         e.printStackTrace();
      }

      return false;
   }
}
