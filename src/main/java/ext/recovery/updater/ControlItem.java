/*
 * Holds the title and summary that ControlAdapter shows in the two text views of one row; neither
 * field can change after construction.
 */
package ext.recovery.updater;

public final class ControlItem {
	
	private String title = null;
	private String summary = null;

	// konstruktor
	public ControlItem(String title, String summary) {
		this.title = title;
		this.summary = summary;
	}

	public final String getSummary() {
		return this.summary;
	}

	public final String getTitle() {
		return this.title;
	}
}
