/*
 * Pairs a name with a directory path and creates that directory, with any missing parents, when
 * constructed unless a directory is already there.
 */
package ext.recovery.updater;

import java.io.File;

public class DirectoryConfig {
    protected String name;
    protected String directory;

    public DirectoryConfig(String name, String directory) {
        this.name = name;
        this.directory = directory;
        File file = new File(this.directory + "");
        if (!file.isDirectory()) {
            file.mkdirs();
        }
    }
}
