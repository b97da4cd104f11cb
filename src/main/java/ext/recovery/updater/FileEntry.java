package ext.recovery.updater;

/**
 * One row of ZipChooser and FileChooser: the name shown (directories end in "/"), a details line
 * and the absolute path. Rows sort by name, ignoring case.
 */
public final class FileEntry implements Comparable<FileEntry> {
	private String name;
	private String details;
	private String path;

	public FileEntry(String name, String details, String path) {
		this.name = name;
		this.details = details;
		this.path = path;
	}

	public final String getName() {
		return name;
	}

	public final String getDetails() {
		return details;
	}

	public final String getPath() {
		return path;
	}

	@Override
	public final int compareTo(FileEntry other) {
		if (name == null || other.getName() == null) {
			return name == null ? (other.getName() == null ? 0 : -1) : 1;
		}
		return name.compareToIgnoreCase(other.getName());
	}
}
