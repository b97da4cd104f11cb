/*
 * Adapts a list of ControlItem objects to rows of the recovery_control layout. Each row shows the
 * item's title in TextView01 and its summary in TextView02. A row passed in as convertView is
 * reused; otherwise a new one is inflated.
 */
package ext.recovery.updater;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public final class ControlAdapter extends ArrayAdapter {

	private int layoutId;
	private Context context;
	/**
	 * -1 means the layout's own text colors are kept. No method in this class assigns another
	 * value, so getView never recolors the rows.
	 */
	private int textColor;
	private List items;

	// konstruktor
	public ControlAdapter(Context context, List items) {
		super(context, R.layout.recovery_control, items);
		this.context = context;
		this.layoutId = R.layout.recovery_control;
		this.items = items;
		this.textColor = -1;
	}

	/**
	 * The item is cast without a check; an element that is not a ControlItem throws
	 * ClassCastException.
	 */
	public final ControlItem getEntry(final int position) {
		return (ControlItem) this.items.get(position);
	}

	// getter für item
	public final Object getItem(final int position) {
		return getEntry(position);
	}
	
	// getter für view
	public final View getView(final int position, final View convertView,
			ViewGroup parent) {
		View v = convertView;

		// view initialize
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) this.context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(this.layoutId, null);
		}

		ControlItem entry = (ControlItem) this.items.get(position);

		// A null entry leaves a recycled row showing the text it had before.
		if (entry != null) {
			
			TextView textViewTitle = (TextView) v.findViewById(R.id.TextView01);
			TextView textViewInfo = (TextView) v.findViewById(R.id.TextView02);
			if (this.textColor != -1) {
				textViewTitle.setTextColor(this.textColor);
				textViewInfo.setTextColor(this.textColor);
			}
			if (textViewTitle != null) {
				textViewTitle.setText(entry.getTitle());
			}
			if (textViewInfo != null) {
				textViewInfo.setText(entry.getSummary());
			}
		}
		return v;
	}
}
