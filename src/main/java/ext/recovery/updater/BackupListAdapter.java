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

	/** The context. */
	private Context context;

	/** The layout res. */
	private int layoutRes;

	/** The items. */
	private List items;

	// row background color
	/** The row1 color. */
	private int row1Color = 0;

	/** The row2 color. */
	private int row2Color = 0;

	/**
	 * Instantiates a new backup list adapter.
	 * 
	 * @param context
	 *            the context
	 * @param items
	 *            the items
	 */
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

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.ArrayAdapter#getItem(int)
	 */
	@Override
	public Object getItem(int i) {
		// Every item must be a BackupEntry; any other type throws ClassCastException here.
		return (BackupEntry) items.get(i);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.ArrayAdapter#getView(int, android.view.View,
	 * android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final View view;

		final LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(this.layoutRes, null);

		final LinearLayout myLayout = (LinearLayout) view
				.findViewById(R.id.BackupRows);

		final LinearLayout headerLayout = (LinearLayout) view
				.findViewById(R.id.BackupHeader);

		// Set background color
		if (position % 2 == 0) {
			// Even positions use row2Color and odd ones row1Color. A location header uses the
			// opposite pairing.
			myLayout.setBackgroundColor(this.row2Color);
		} else {
			myLayout.setBackgroundColor(this.row1Color);
		}

		final BackupEntry o = (BackupEntry) items.get(position);
		// A null entry returns the inflated view with only its background colour set.
		if (o != null) {
			if (o.getName().length() == 0) {
				// An entry without a name is shown as a location header
				final TextView locationHead = (TextView) view
						.findViewById(R.id.BackupLocationHeader);
				// Header text is shown only for an id longer than one character. In every header
				// case the data row is hidden.
				if (o.getGroup().length() > 1) {
					if ((null != locationHead) && (null != headerLayout)) {
						headerLayout.setVisibility(View.VISIBLE);
						// Set background color
						if (position % 2 == 0) {
							locationHead.setBackgroundColor(this.row1Color);
						} else {
							locationHead.setBackgroundColor(this.row2Color);
						}
						// set text
						locationHead.setText(o.getGroup());
					}
				}
				myLayout.setVisibility(View.GONE);
			} else {
				if (null != headerLayout) {
					headerLayout.setVisibility(View.GONE);
				}

				final TextView tt1 = (TextView) view
						.findViewById(R.id.TextView01);
				final TextView tt2 = (TextView) view
						.findViewById(R.id.TextView02);
				final TextView tt3 = (TextView) view
						.findViewById(R.id.TextView03);
				final TextView tt4 = (TextView) view
						.findViewById(R.id.TextView04);
				if (null != tt1) {
					tt1.setText(o.getName());
					tt1.setEnabled(true);
					tt1.setClickable(true);
				}
				if (null != tt2) {
					tt2.setText(o.getCreated());

				}
				if (null != tt3) {
					tt3.setText(o.getContents());

				}
				if (null != tt4) {
					// Only a null description hides the fourth line; an empty one is still shown.
					if (null == o.getDescription()) {
						tt4.setVisibility(View.GONE);
					} else {
						tt4.setText(o.getDescription());
					}
				}
			}
		}
		// the view must be returned to our activity
		return view;

	}
}
