/*
 * A horizontal bar, centred on both axes with a weight sum of 1, that inflates the alphabar layout
 * into itself when it is constructed from XML.
 */
package ext.recovery.updater;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

public class AlphaBar extends LinearLayout {
	
	public AlphaBar(Context c, AttributeSet attrs) {
		super(c, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		setWeightSum(1);
		LayoutInflater.from(c).inflate(R.layout.alphabar, this, true);
	}
	
}
