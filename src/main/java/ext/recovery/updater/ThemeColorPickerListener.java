/*
 * Applies a color picked in the AmbilWarna dialog to the theme part chosen by
 * Themer.selectedColorRes. For the menu, title, text and selector parts it updates the Panel color
 * while keeping the old alpha. It writes the color through themeHelper, either to the theme at
 * customLocation or to all themes when that is null, then refreshes the Themer colors. An
 * unmatched selectedColorRes skips straight to invalidating the panel.
 */
package ext.recovery.updater;

import android.graphics.Color;

import yuku.ambilwarna.AmbilWarnaDialog;

final class ThemeColorPickerListener implements AmbilWarnaDialog.OnAmbilWarnaListener {
	
	final Themer themer;

	ThemeColorPickerListener(Themer paramThemer) {
		this.themer = paramThemer;
	}

	// keeps the previous alpha and takes the rgb of the picked color
	public final void onOk(AmbilWarnaDialog dialog, int paramInt) {
		int i;
		int j;
		switch (Themer.selectedColorRes) {
		default:
			break;
			
		case R.string.recovery_menu_color:
			// The alpha is read before setMenuColor replaces it. Example: previous 0x80FF0000
			// and picked 0xFF00FF00 give alpha 0x80 with red 0, green 255 and blue 0 for the theme
			// helper.
			i = Color.alpha(Panel.getMenuColor());
			Panel.setMenuColor(paramInt);
			// Without this call the panel would take the picked color's own alpha, because the
			// color setter just replaced it.
			Panel.setMenuAlpha(i);

			// When customLocation is null, the ToAll variant is used, which takes no path.
			if (Themer.customLocation != null)
				Themer.themeHelper.writeMenuColor(Themer.customLocation,
						i, Color.red(paramInt),
						Color.green(paramInt), Color.blue(paramInt));
			else
				Themer.themeHelper.writeMenuColorToAll(i,
						Color.red(paramInt), Color.green(paramInt),
						Color.blue(paramInt));
			Themer.refreshColors();
			break;

		// Follows the same steps as the menu case for the title; themeHelper stores it as the
		// header color.
		case R.string.recovery_title_color:
			j = Color.alpha(Panel.getTitleColor());
			Panel.setTitleColor(paramInt);
			Panel.setTitleAlpha(j);

			if (Themer.customLocation != null)
				Themer.themeHelper.writeHeaderColor(Themer.customLocation,
						j, Color.red(paramInt),
						Color.green(paramInt), Color.blue(paramInt));
			else
				Themer.themeHelper.writeHeaderColorToAll(j,
						Color.red(paramInt), Color.green(paramInt),
						Color.blue(paramInt));
			Themer.refreshColors();
			break;

		// Follows the same steps for the text color, keeping the alpha read from the current text
		// color.
		case R.string.recovery_text_color:
			
			i = Color.alpha(Panel.getTextColor());
			Panel.setTextColor(paramInt);
			Panel.setTextAlpha(i);

			if (Themer.customLocation != null)
				Themer.themeHelper.writeTextColor(Themer.customLocation,
						i, Color.red(paramInt),
						Color.green(paramInt), Color.blue(paramInt));
			else
				Themer.themeHelper.writeTextColorToAll(i,
						Color.red(paramInt), Color.green(paramInt),
						Color.blue(paramInt));
			Themer.refreshColors();
			break;

		// The selector option edits the Panel bar color, and themeHelper writes it as the selector
		// color.
		case R.string.recovery_selector_color:
			j = Color.alpha(Panel.getBarColor());
			Panel.setBarColor(paramInt);
			Panel.setBarAlpha(j);

			if (Themer.customLocation != null)
				Themer.themeHelper.writeSelectorColor(Themer.customLocation,
						j, Color.red(paramInt),
						Color.green(paramInt), Color.blue(paramInt));
			else
				Themer.themeHelper.writeSelectorColorToAll(j,
						Color.red(paramInt), Color.green(paramInt),
						Color.blue(paramInt));
			Themer.refreshColors();
			break;
		}

		// Runs for every selectedColorRes, including unmatched ones, so the panel is redrawn after
		// any OK.
		Themer.panel.invalidate();
	}

	// nothing is changed on cancel
	public final void onCancel(AmbilWarnaDialog dialog) {
	}
}
