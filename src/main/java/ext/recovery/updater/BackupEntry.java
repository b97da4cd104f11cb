/*
 * Holds one backup's name, group, path, contents and description, flags for the partitions it
 * holds (boot, system, data, cache, sd-ext, sd-ext2, system lib, wimax), a tar flag, and its
 * creation date as parts plus a numeric timestamp. Every field is set in the constructor and the
 * class has no setters. Only the timestamp decides the ordering.
 */
package ext.recovery.updater;

/** A backup found on storage; entries sort newest first. */
public final class BackupEntry implements Comparable {
    private String name;
    private String created;
    private String path;
    private String contents;
    private String group;
    private long timestamp;
    private boolean boot;
    private boolean system;
    private boolean cache;
    private boolean sdExt;
    private boolean sdExt2;
    private boolean data;
    private boolean systemLib;
    private boolean wimax;
    private int hour;
    private int month;
    private int day;
    private int year;
    private boolean tar;
    private String description;

    /**
     * Argument order differs from field order: group comes first and timestamp last, and year,
     * month, day and hour follow in that order.
     */
    public BackupEntry(final String group, final String name, final String created, final String path, final String contents,
            final boolean boot, final boolean system, final boolean data, final boolean cache,
            final boolean sdExt, final boolean sdExt2, final boolean systemLib, final boolean wimax,
            final int year, final int month, final int day, final int hour, final boolean tar,
            final String description, final long timestamp) {
        // Strings are stored as given; null is allowed, except that compareTo needs a non-null
        // name on the receiving entry.
        this.name = name;
        this.created = created;
        this.path = path;
        this.contents = contents;
        this.group = group;
        this.timestamp = timestamp;
        this.boot = boot;
        this.system = system;
        this.systemLib = systemLib;
        this.data = data;
        this.cache = cache;
        this.sdExt = sdExt;
        this.sdExt2 = sdExt2;
        this.wimax = wimax;
        this.hour = hour;
        this.day = day;
        this.month = month;
        this.year = year;
        this.tar = tar;
        this.description = description;
    }

    public final String getName() {
        return name;
    }

    public final boolean hasData() {
        return data;
    }

    public final String getPath() {
        return path;
    }

    // WARNING:  this class has a natural ordering that is inconsistent with equals.
    public final int compareTo(final Object another) {
        // Any argument that is not a BackupEntry fails this cast with a ClassCastException.
        final BackupEntry e = (BackupEntry) another;
        // Only this entry's name is checked, not the other entry's.
        if (name == null)
            throw new IllegalArgumentException();
        // Sorts by descending timestamp: with this entry at 200 and the other at 100 the result is
        // -1, so this entry sorts first, and equal timestamps give 0. Comparing instead of
        // subtracting keeps far-apart long values from overflowing the int result.
        return timestamp > e.timestamp ? -1 : timestamp < e.timestamp ? 1 : 0;
    }

    public final String getContents() {
        return contents;
    }

    public final String getCreated() {
        return created;
    }

    public final boolean hasBoot() {
        return boot;
    }

    public final boolean hasSystem() {
        return system;
    }

    public final boolean hasCache() {
        return cache;
    }

    public final boolean hasSdExt() {
        return sdExt;
    }

    public final boolean hasSdExt2() {
        return sdExt2;
    }

    public final boolean isTar() {
        return tar;
    }

    public final String getDescription() {
        return description;
    }

    public final boolean hasWimax() {
        return wimax;
    }

    public final String getGroup() {
        return group;
    }

    // sd-ext and sd-ext2 are ext partitions, so their fs information can always be written
    public final boolean isExtFormatted() {
        return hasSdExt() || hasSdExt2();
    }
}
