/*
 * Shows a two-entry list, install newest or browse versions, and opens BrowseActivity for either,
 * telling it through the install_newest extra which entry was picked.
 */
package ext.recovery.updater;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public class RecoveryUpdate extends ListActivity {
	private static boolean initialized = false;
	
	@Override
	public void onCreate(Bundle icicle) {
		UpdaterUtils.applyActivityLanguage(this);
		super.onCreate(icicle);
		
		String[] langValues = new String[] {
				getString(R.string.install_newest),
				getString(R.string.browse_versions)
		};
		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, langValues);
		setListAdapter(adapter);
	}
	
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
      super.onListItemClick(l, v, position, id);
      // The extra is true for any entry whose text differs from the browse label, compared
      // ignoring case, so only the browse entry passes false.
      String selection = getListAdapter().getItem(position).toString();

      // Both open the browser; "install newest" opens it at the newest version's install dialog.
      startActivity(new Intent(this, BrowseActivity.class).putExtra("install_newest",
            selection.compareToIgnoreCase(getString(R.string.browse_versions)) != 0));
    }	
}
