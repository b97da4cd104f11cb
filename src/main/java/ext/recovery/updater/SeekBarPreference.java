/*
 * Integer preference shown as a seek bar with a value label and left and right unit labels. init
 * reads the range, units and step from XML attributes and builds one SeekBar whose progress runs
 * from 0 to max - min, so the stored value is progress + min. onBindView moves that same bar into
 * each newly inflated row and syncs the label, progress and enabled state. onProgressChanged
 * clamps, quantizes, asks the change listener and persists. When dragging ends, an activity passed
 * to setActivity that implements ProgressCallback receives the final value.
 */
package ext.recovery.updater;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

public class SeekBarPreference extends Preference implements
		SeekBar.OnSeekBarChangeListener {

	private final String className = this.getClass().getName();
	/**
	 * This flag is combined with dependencyDisabled in onBindView to decide whether the bar is
	 * usable and the value label is shown.
	 */
	private boolean enabled = true;
	private boolean dependencyDisabled = false;

	private PreferenceActivity activity = null;

	/**
	 * Current value in user units rather than seek bar progress; progress equals value - min.
	 */
	private int value;
	private int max = 100;
	private int min = 0;
	private int interval = 1;
	private String unitsLeft = "";
	private String unitsRight = "";
	private SeekBar seekBar;
	private TextView valueText;

	public SeekBarPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public SeekBarPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	private static String getAttributeOrDefault(AttributeSet attrs,
			String namespace, String name, String defaultValue) {
		String value = attrs.getAttributeValue(namespace, name);
		if (value != null) {
			return value;
		}
		return defaultValue;
	}

	private void init(Context context, AttributeSet attrs) {

		max = attrs.getAttributeIntValue(
				"http://schemas.android.com/apk/res/android", "max", 100);
		// min is read from a custom namespace, while max and interval come from the android
		// namespace.
		min = attrs.getAttributeIntValue("http://4ext.net", "min", 0);

		unitsLeft = getAttributeOrDefault(attrs, "http://4ext.net",
				"unitsLeft", "");
		// A missing unitsRight falls back to the units attribute, then to an empty string.
		unitsRight = getAttributeOrDefault(attrs, "http://4ext.net",
				"unitsRight",
				getAttributeOrDefault(attrs, "http://4ext.net", "units", ""));

		// A non-numeric interval is only logged, and the step stays at 1.
		try {
			String newInterval = attrs.getAttributeValue(
					"http://schemas.android.com/apk/res/android", "interval");
			if (newInterval != null) {
				interval = Integer.parseInt(newInterval);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The bar is created once here and reused for every binding, so it keeps its listener and
		// max when rows are recreated.
		seekBar = new SeekBar(context, attrs);
		seekBar.setMax(max - min);
		seekBar.setOnSeekBarChangeListener(this);
	}

	public final void setActivity(PreferenceActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onBindView(View view) {

		super.onBindView(view);

		try {
			ViewParent oldContainer = seekBar.getParent();
			ViewGroup newContainer = (ViewGroup) view
					.findViewById(R.id.seekBarPrefBarContainer);

			// A View can have only one parent, so the bar is detached from its previous row before
			// being added; otherwise addView would throw.
			if (oldContainer != newContainer) {
				if (oldContainer != null) {
					((ViewGroup) oldContainer).removeView(seekBar);
				}
				newContainer.removeAllViews();
				newContainer.addView(seekBar, ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		try {
			RelativeLayout layout = (RelativeLayout) view;

			valueText = (TextView) layout.findViewById(R.id.seekBarPrefValue);
			valueText.setText(String.valueOf(value));
			valueText.setMinimumWidth(30);

			// Progress is offset by min; for example, min 10 and value 40 give progress 30.
			seekBar.setProgress(value - min);

			if (this.seekBar != null && this.valueText != null) {
				this.seekBar.setEnabled(enabled && !dependencyDisabled);
				this.valueText.setEnabled(enabled);
				if (enabled && !this.dependencyDisabled) {
					this.valueText.setVisibility(View.VISIBLE);
				}
				else {
					this.valueText.setVisibility(View.GONE);
				}
			}

			TextView unitsRightView = (TextView) layout
					.findViewById(R.id.seekBarPrefUnitsRight);
			unitsRightView.setText(unitsRight);

			TextView unitsLeftView = (TextView) layout
					.findViewById(R.id.seekBarPrefUnitsLeft);
			unitsLeftView.setText(unitsLeft);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	protected View onCreateView(ViewGroup parent) {

		RelativeLayout layout = null;
		try {
			LayoutInflater mInflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			layout = (RelativeLayout) mInflater.inflate(
					R.layout.seek_bar_preference, parent, false);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return layout;
	}

	@Override
	public void onDependencyChanged(Preference dependency,
			boolean disableDependent) {
		dependencyDisabled = disableDependent;
		super.onDependencyChanged(dependency, disableDependent);
	}

	@Override
	protected Object onGetDefaultValue(TypedArray ta, int index) {
		// Falls back to 50 when the default-value attribute cannot be read as an integer.
		return ta.getInt(index, 50);
	}

	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {

		int newValue = this.min + progress;

		// clamp and quantize
		if (newValue >= this.max) {
			newValue = this.max;
		}
		else if (newValue <= this.min) {
			newValue = this.min;
		}
		else if (this.interval != 1 && newValue % interval != 0) {
			newValue = Math.round(((float) newValue) / interval) * interval;
		}

		// When a listener rejects the change, value and storage stay as they were and the bar
		// moves back to the old position.
		if (!callChangeListener(newValue)) {
			// change rejected, revert to the previous value
			seekBar.setProgress(value - this.min);
			return;
		}

		// change accepted, store it
		value = newValue;
		valueText.setText(String.valueOf(newValue));
		persistInt(newValue);
	}

	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
		Integer dVal = null;

		if (restoreValue) {
			// The current field value, 0 unless set earlier, is the fallback when nothing is
			// persisted.
			value = this.getPersistedInt(value);
		}
		else {
			try {
				dVal = (Integer) defaultValue;
			} catch (Exception ex) {
			}
			// A default that is missing or not an Integer becomes 0 and is written to storage
			// immediately.
			if (dVal == null) {
				dVal = 0;
			}

			persistInt(dVal);
			value = dVal;
		}

	}

	public void onStartTrackingTouch(SeekBar seekBar) {
		// nothing here
	}

	public void onStopTrackingTouch(SeekBar seekBar) {
		// Values are persisted at each progress step, while the rebind and the activity callback
		// wait until the drag ends.
		notifyChanged();
		if ((this.activity != null) && (this.activity instanceof ProgressCallback)) {
			((ProgressCallback) this.activity).onProgress(value);
		}
	}

	@Override
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		super.setEnabled(enabled);
	}
}
