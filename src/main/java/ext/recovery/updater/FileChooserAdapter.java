/*
 * Shows a list of FileEntry objects in rows built from the filechooser layout, each row giving an
 * entry's name and details. Row backgrounds alternate between two colours read from the app's
 * preferences through the DataPool application object, with the row1 and row2 colour resources as
 * fallbacks. getItem and getItemAt both read the list passed to the constructor.
 */
package ext.recovery.updater;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public final class FileChooserAdapter extends ArrayAdapter
{
	
	private Context context;
	private int layoutId;
	private int evenRowColor = 0;
	private int oddRowColor = 0;
	private List items;
	
	public FileChooserAdapter(Context context, List items)
	{
		super(context, R.layout.filechooser, items);
		this.context = context;
		layoutId = R.layout.filechooser;
		this.items = items;
		// The application context must be a DataPool, otherwise this cast throws
		// ClassCastException.
		DataPool tmpPool = (DataPool)this.context.getApplicationContext();
		SharedPreferences tmpPrefs = tmpPool.getPreferences();
		oddRowColor = tmpPrefs.getInt("color_row1", context.getResources().getColor(R.color.row1));
		evenRowColor = tmpPrefs.getInt("color_row2", context.getResources().getColor(R.color.row2));
	}
	
	
	public final FileEntry getItemAt(int position)
	{
		return (FileEntry)items.get(position);
	}
	
	
	@Override
    public final Object getItem( int pos )
    {
        return getItemAt(pos);
    }
	
	
	@Override
	public final View getView(int position, View convertView, ViewGroup parent)
	{
		View row = convertView;
		FileEntry entry;
		if (row == null)
		{
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A recycled convertView is reused as it is; only a null one is inflated.
			row = inflater.inflate(layoutId, null);
		}
		LinearLayout linLayout = (LinearLayout) row.findViewById(R.id.linFileChooser);
		// Even positions use the color_row2 value and odd ones color_row1: position 0 gets
		// evenRowColor, position 1 oddRowColor.
		if(position % 2 == 0) linLayout.setBackgroundColor(evenRowColor); else linLayout.setBackgroundColor(oddRowColor);
		entry = (FileEntry)items.get(position);
		if (entry != null)
		{
			TextView tv1 = (TextView) row.findViewById(R.id.TextView01);
			TextView tv2 = (TextView) row.findViewById(R.id.TextView02);
			if ((tv1 != null) && (tv2 != null))
			{
				tv1.setText(entry.getName());
				tv2.setText(entry.getDetails());
			}
		}
		return row;
	}
}
