package ext.recovery.updater;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class ZipExtractor extends DirectoryConfig {
   private boolean extracted = false;

   public ZipExtractor(String fileName, String directory) {
      super(fileName, directory);
   }

   public final boolean extractMatching(String str) {
      this.extracted = false;

      try (ZipInputStream zipIn = new ZipInputStream(new FileInputStream(this.name))) {
         ZipEntry zipEntry;
         while((zipEntry = zipIn.getNextEntry()) != null) {
            if(!zipEntry.isDirectory() && zipEntry.getName().toLowerCase(Locale.US).contains(str)) {
               this.extracted = true;
               byte[] buffer = new byte[1024];
               // Entries are written flat into the target directory, without their folder path
               String filename;
               if(zipEntry.getName().lastIndexOf(47) == -1) {
                  filename = zipEntry.getName();
               } else {
                  filename = zipEntry.getName().substring(zipEntry.getName().lastIndexOf(47) + 1);
               }

               try (FileOutputStream extracted = new FileOutputStream(this.directory + "/" + filename)) {
                  int nLen;
                  while((nLen = zipIn.read(buffer)) > 0) {
                     extracted.write(buffer, 0, nLen);
                  }
               }

               zipIn.closeEntry();
            }
         }

         zipIn.close();
      } catch (Exception e) {
         e.printStackTrace();
         return false;
      }

      return this.extracted;
   }
}
