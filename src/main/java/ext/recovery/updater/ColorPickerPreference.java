package ext.recovery.updater;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * A preference holding a colour int under its key. A click opens ColorPickerDialog; the chosen
 * colour goes to the change listener, is persisted and is shown as a swatch beside the title.
 */
public class ColorPickerPreference extends Preference implements ColorSelectListener {

	private int value = Color.BLACK;

	public ColorPickerPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		return a.getColor(index, Color.BLACK);
	}

	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
		value = restoreValue ? getPersistedInt(value) : (Integer) defaultValue;
		if (!restoreValue) {
			persistInt(value);
		}
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		ViewGroup frame = (ViewGroup) view.findViewById(android.R.id.widget_frame);
		if (frame != null) {
			frame.removeAllViews();
			frame.setVisibility(View.VISIBLE);
			View swatch = new View(getContext());
			int size = Math.round(32 * getContext().getResources().getDisplayMetrics().density);
			swatch.setBackgroundColor(value);
			frame.addView(swatch, new LinearLayout.LayoutParams(size, size));
		}
	}

	@Override
	protected void onClick() {
		ColorPickerDialog dialog = new ColorPickerDialog(getContext(), value);
		dialog.setColorListener(this);
		dialog.show();
	}

	@Override
	public void onColorSelected(int color) {
		if (callChangeListener(color)) {
			value = color;
			persistInt(color);
			notifyChanged();
		}
	}

	/**
	 * Reads the persisted colour again and redraws the swatch.
	 */
	public void refresh() {
		value = getPersistedInt(value);
		notifyChanged();
	}

	/**
	 * The colour as "#AARRGGBB".
	 */
	public static String toColorString(int color) {
		return String.format("#%08X", color);
	}

	public static int parseColorString(String color) {
		return Color.parseColor(color);
	}
}
