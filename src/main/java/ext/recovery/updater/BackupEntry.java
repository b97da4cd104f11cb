package ext.recovery.updater;

/** A backup found on storage; entries sort newest first. */
public final class BackupEntry implements Comparable {
    private String name;
    private String folder;
    private String path;
    private String displayName;
    private String id;
    private long timestamp;
    private boolean removable;
    private boolean encrypted;
    private boolean dataIncluded;
    private boolean systemIncluded;
    private boolean cacheIncluded;
    private boolean restorable;
    private boolean checked;
    private boolean selectable;
    private int rank;
    private int major;
    private int minor;
    private int version;
    private boolean sdExtIncluded;
    private String description;

    /**
     * Argument order differs from field order: id comes first and timestamp last, and version,
     * major, minor and rank follow in that order.
     */
    public BackupEntry(final String id, final String name, final String folder, final String path, final String displayName,
            final boolean removable, final boolean encrypted, final boolean restorable, final boolean dataIncluded,
            final boolean systemIncluded, final boolean cacheIncluded, final boolean checked, final boolean selectable,
            final int version, final int major, final int minor, final int rank, final boolean sdExtIncluded,
            final String description, final long timestamp) {
        this.name = name;
        this.folder = folder;
        this.path = path;
        this.displayName = displayName;
        this.id = id;
        this.timestamp = timestamp;
        this.removable = removable;
        this.encrypted = encrypted;
        this.checked = checked;
        this.restorable = restorable;
        this.dataIncluded = dataIncluded;
        this.systemIncluded = systemIncluded;
        this.cacheIncluded = cacheIncluded;
        this.selectable = selectable;
        this.rank = rank;
        this.minor = minor;
        this.major = major;
        this.version = version;
        this.sdExtIncluded = sdExtIncluded;
        this.description = description;
    }

    public final String getName() {
        return name;
    }

    public final boolean hasData() {
        return restorable;
    }

    public final String getPath() {
        return path;
    }

    // WARNING:  this class has a natural ordering that is inconsistent with equals.
    public final int compareTo(final Object another) {
        // Throws ClassCastException for anything that is not a BackupEntry.
        final BackupEntry e = (BackupEntry) another;
        // Only this entry's name is checked: a null name makes every comparison throw, while the
        // other entry's name may be null.
        if (name == null)
            throw new IllegalArgumentException();
        // Compares explicitly instead of subtracting, so a long difference cannot overflow an int.
        // For example, 200 against 100 gives -1, so the newer entry sorts first. Equal timestamps
        // give 0, so a sorted set keeps only one of two backups with the same time.
        return timestamp > e.timestamp ? -1 : timestamp < e.timestamp ? 1 : 0;
    }

    public final String getDisplayName() {
        return displayName;
    }

    public final String getFolder() {
        return folder;
    }

    public final boolean hasBoot() {
        return removable;
    }

    public final boolean hasSystem() {
        return encrypted;
    }

    public final boolean hasCache() {
        return dataIncluded;
    }

    public final boolean hasSdExt() {
        return systemIncluded;
    }

    public final boolean hasSdExt2() {
        return cacheIncluded;
    }

    public final boolean isTar() {
        return sdExtIncluded;
    }

    public final String getDescription() {
        return description;
    }

    public final boolean hasWimax() {
        return selectable;
    }

    public final String getId() {
        return id;
    }

    // sd-ext and sd-ext2 are ext partitions, so their fs information can always be written
    public final boolean isExtFormatted() {
        return hasSdExt() || hasSdExt2();
    }
}
