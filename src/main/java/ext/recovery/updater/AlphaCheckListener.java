package ext.recovery.updater;

import android.graphics.Color;
import android.widget.CompoundButton;

final class AlphaCheckListener implements CompoundButton.OnCheckedChangeListener {
	
	final Themer themer;

	AlphaCheckListener(Themer paramThemer) {
		this.themer = paramThemer;
	}

	/**
	 * Loads the seek bar with the current alpha of the part whose localized label matches the
	 * checked box. Unchecking changes nothing. The text alpha option reads the text color.
	 */
	public final void onCheckedChanged(CompoundButton checkbox,
			boolean isChecked) {
		if ((isChecked)
				&& (checkbox
						.getText()
						.equals(this.themer
								.getString(R.string.themes_menu_alpha)))) {
			Themer.alphaSeekBar.setProgress(Color.alpha(Panel.getMenuColor()));
		}

		if ((isChecked)
				&& (checkbox.getText().equals(
						this.themer.getString(R.string.themes_title_alpha)))) {
			Themer.alphaSeekBar.setProgress(Color.alpha(Panel.getTitleColor()));
		}

		if ((isChecked)
				&& (checkbox
						.getText()
						.equals(this.themer
								.getString(R.string.themes_selector_alpha)))) {
			Themer.alphaSeekBar.setProgress(Color.alpha(Panel.getBarColor()));

		}

		if ((isChecked)
				&& (checkbox.getText().equals(
						this.themer.getString(R.string.themes_text_alpha)))) {
			Themer.alphaSeekBar.setProgress(Color.alpha(Panel.getTextColor()));
		}
	}
}
