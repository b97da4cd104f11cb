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

/**
 * <p>
 * Description: A customized odd/even colored types list array adapter.
 * </p>
 * 
 */
public final class BackupListAdapter extends ArrayAdapter {

	private Context context;

	private int layoutRes;

	private List items;

	// row background color
	private int row1Color = 0;

	private int row2Color = 0;

	public BackupListAdapter(Context context, List items) {
		// Rows alternate between two background colours taken from preferences, falling back to
		// the row1 and row2 colour resources.
		super(context, R.layout.backups, items);
		this.context = context;
		this.layoutRes = R.layout.backups;
		this.items = items;
		//retrieve saved preferences
		SharedPreferences prefs = ((DataPool) this.context
				.getApplicationContext()).getPreferences();
		this.row1Color = prefs.getInt("color_row1", this.context.getResources()
				.getColor(R.color.row1));
		this.row2Color = prefs.getInt("color_row2", this.context.getResources()
				.getColor(R.color.row2));

	}

	@Override
	public Object getItem(int position) {
		// Every item must be a BackupEntry; any other type throws ClassCastException here.
		return (BackupEntry) items.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final View view;

		final LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(this.layoutRes, null);

		final LinearLayout rowLayout = (LinearLayout) view
				.findViewById(R.id.BackupRows);

		final LinearLayout headerLayout = (LinearLayout) view
				.findViewById(R.id.BackupHeader);

		// Set background color
		if (position % 2 == 0) {
			// Even positions use row2Color and odd ones row1Color. A location header uses the
			// opposite pairing.
			rowLayout.setBackgroundColor(this.row2Color);
		} else {
			rowLayout.setBackgroundColor(this.row1Color);
		}

		final BackupEntry entry = (BackupEntry) items.get(position);
		// A null entry returns the inflated view with only its background colour set.
		if (entry != null) {
			if (entry.getName().length() == 0) {
				// An entry without a name is shown as a location header
				final TextView locationHead = (TextView) view
						.findViewById(R.id.BackupLocationHeader);
				// Header text is shown only for an id longer than one character. In every header
				// case the data row is hidden.
				if (entry.getGroup().length() > 1) {
					if ((null != locationHead) && (null != headerLayout)) {
						headerLayout.setVisibility(View.VISIBLE);
						// Set background color
						if (position % 2 == 0) {
							locationHead.setBackgroundColor(this.row1Color);
						} else {
							locationHead.setBackgroundColor(this.row2Color);
						}
						// set text
						locationHead.setText(entry.getGroup());
					}
				}
				rowLayout.setVisibility(View.GONE);
			} else {
				if (null != headerLayout) {
					headerLayout.setVisibility(View.GONE);
				}

				final TextView nameText = (TextView) view
						.findViewById(R.id.TextView01);
				final TextView createdText = (TextView) view
						.findViewById(R.id.TextView02);
				final TextView contentsText = (TextView) view
						.findViewById(R.id.TextView03);
				final TextView descriptionText = (TextView) view
						.findViewById(R.id.TextView04);
				if (null != nameText) {
					nameText.setText(entry.getName());
					nameText.setEnabled(true);
					nameText.setClickable(true);
				}
				if (null != createdText) {
					createdText.setText(entry.getCreated());

				}
				if (null != contentsText) {
					contentsText.setText(entry.getContents());

				}
				if (null != descriptionText) {
					// Only a null description hides the fourth line; an empty one is still shown.
					if (null == entry.getDescription()) {
						descriptionText.setVisibility(View.GONE);
					} else {
						descriptionText.setText(entry.getDescription());
					}
				}
			}
		}
		// the view must be returned to our activity
		return view;

	}
}
