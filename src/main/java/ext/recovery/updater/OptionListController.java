package ext.recovery.updater;

import android.app.ListActivity;
import android.widget.ListAdapter;

import java.util.ArrayList;

/**
 * Owns the item list behind the TabListAdapter it binds to the activity.
 */
public final class OptionListController {
    private ArrayList items = null;
    ListActivity activity = null;
    private int layoutId = 0;
    private TabListAdapter adapter;

    public OptionListController(ListActivity activity) {
        this.layoutId = R.layout.tabdata;
        this.activity = activity;
        this.items = new ArrayList();
        this.adapter = new TabListAdapter(this, this.activity, this.layoutId, this.items);
        ListActivity listActivity = this.activity;
        ListAdapter listAdapter = this.adapter;
        listActivity.setListAdapter(listAdapter);
    }

    public final void refresh() {
        this.adapter.notifyDataSetChanged();
    }

    /**
     * The arguments go to differently named setters: version to setBuild, description to
     * setVersion and url to setDate. The dialog later reads getDate as the version. New items
     * appear only after refresh.
     */
    public final void addItem(String name, String version, String description, String enabledText, boolean posAction, int index, int dropdownCount, String url) {
        UpdateEntry property = new UpdateEntry();
        property.setName(name);
        property.setVersion(description);
        property.setBuild(version);
        property.setEnabledText(enabledText);
        property.setVisible(posAction);
        property.setDate(url);
        property.setIndex(index);
        property.setDownloadCount(dropdownCount);
        this.items.add(property);
    }

    /**
     * Clears both the list and the adapter and notifies at once, so the view never shows stale
     * rows.
     */
    public final void clearItems() {
        this.items.clear();
        this.adapter.clear();
        this.adapter.notifyDataSetChanged();
    }
}
