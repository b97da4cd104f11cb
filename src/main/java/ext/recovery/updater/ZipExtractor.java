/*
 * Extracts from the zip archive at the inherited name path every file entry whose lower-cased name
 * contains a given text. Each entry is written into the inherited directory under its bare file
 * name. extractMatching returns true only if at least one entry matched and no exception occurred.
 */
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

   /**
    * namePart should be lower case, since it is compared against the entry name lowered with
    * Locale.US: "recovery" matches "Recovery.IMG".
    */
   public final boolean extractMatching(String namePart) {
      this.extracted = false;

      try (ZipInputStream zipIn = new ZipInputStream(new FileInputStream(this.name))) {
         ZipEntry zipEntry;
         while((zipEntry = zipIn.getNextEntry()) != null) {
            if(!zipEntry.isDirectory() && zipEntry.getName().toLowerCase(Locale.US).contains(namePart)) {
               this.extracted = true;
               byte[] buffer = new byte[1024];
               // Entries are written flat into the target directory, without their folder path
               String filename;
               // Entry img/recovery.img is written as directory/recovery.img. Two matching entries
               // with the same base name leave only the later one.
               if(zipEntry.getName().lastIndexOf('/') == -1) {
                  filename = zipEntry.getName();
               } else {
                  filename = zipEntry.getName().substring(zipEntry.getName().lastIndexOf('/') + 1);
               }

               try (FileOutputStream out = new FileOutputStream(this.directory + "/" + filename)) {
                  int count;
                  while((count = zipIn.read(buffer)) > 0) {
                     out.write(buffer, 0, count);
                  }
               }

               zipIn.closeEntry();
            }
         }
      } catch (Exception e) {
         // Any failure, even after some files were written, returns false and leaves those files
         // in place.
         e.printStackTrace();
         return false;
      }

      return this.extracted;
   }
}
