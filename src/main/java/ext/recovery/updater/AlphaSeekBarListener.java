/*
 * Applies the alpha only when the user lifts off the seek bar: onStopTrackingTouch calls
 * Themer.applyAlpha, and progress changes during a drag do nothing.
 */
package ext.recovery.updater;

import android.widget.SeekBar;

final class AlphaSeekBarListener implements SeekBar.OnSeekBarChangeListener {
	
	final Themer themer;

	AlphaSeekBarListener(Themer paramThemer) {
		this.themer = paramThemer;
	}

	public final void onProgressChanged(SeekBar paramSeekBar,
			int paramInt, boolean paramBoolean) {
	}

	public final void onStartTrackingTouch(SeekBar arg1) {
	}

	public final void onStopTrackingTouch(SeekBar seekbar) {
		Themer.applyAlpha(this.themer);
	}
}
