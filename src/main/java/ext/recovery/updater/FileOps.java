package ext.recovery.updater;

import java.io.File;

/**
 * File deletes. Every target is a folder, so the deletes go down the whole tree.
 */
public final class FileOps {

    // deletes the file or the folder with all it holds; true if nothing is left of it
    public static boolean deleteFile(File file) {
        clearDirectory(file);
        return file.delete() || !file.exists();
    }

    public static void deleteRecursive(File file) {
        deleteFile(file);
    }

    // deletes what the folder holds and keeps the folder
    public static void clearDirectory(File dir) {
        File[] children = dir.listFiles();
        if (children != null)
            for (File child : children)
                deleteFile(child);
    }
}
