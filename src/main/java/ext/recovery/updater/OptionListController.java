/*
 * Keeps the list of UpdateEntry rows that a ListActivity shows through a TabListAdapter with the
 * tabdata layout. addItem builds entries into the shared list, and refresh or clearItems tell the
 * adapter to redraw.
 */
package ext.recovery.updater;

import android.app.ListActivity;

import java.util.ArrayList;

public final class OptionListController {
    private ArrayList items = null;
    ListActivity activity = null;
    private int layoutId = 0;
    private TabListAdapter adapter;

    public OptionListController(ListActivity activity) {
        this.layoutId = R.layout.tabdata;
        this.activity = activity;
        this.items = new ArrayList();
        // The adapter receives the same items list and is set on the activity at once.
        this.adapter = new TabListAdapter(this, this.activity, this.layoutId, this.items);
        this.activity.setListAdapter(this.adapter);
    }

    public final void refresh() {
        this.adapter.notifyDataSetChanged();
    }

    /**
     * New items appear only after refresh.
     */
    public final void addItem(String name, String releaseDate, String downloads, String build, boolean installable, int versionOrder, int buildOrder, String version) {
        UpdateEntry entry = new UpdateEntry();
        entry.setName(name);
        entry.setDownloads(downloads);
        entry.setReleaseDate(releaseDate);
        entry.setBuild(build);
        entry.setInstallable(installable);
        entry.setVersion(version);
        entry.setVersionOrder(versionOrder);
        entry.setBuildOrder(buildOrder);
        this.items.add(entry);
    }

    public final void clearItems() {
        // Both the list and the adapter are cleared before the redraw is signalled.
        this.items.clear();
        this.adapter.clear();
        this.adapter.notifyDataSetChanged();
    }
}
