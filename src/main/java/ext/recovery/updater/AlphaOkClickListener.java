package ext.recovery.updater;

import android.view.View;

final class AlphaOkClickListener implements View.OnClickListener {
	
	final Themer themer;

	AlphaOkClickListener(Themer paramThemer) {
		this.themer = paramThemer;
	}

	/**
	 * Colors are saved before the alpha panel is hidden.
	 */
	public final void onClick(View view) {
		Themer.saveThemeColors();
		this.themer.registerForContextMenu(Themer.panel);
		Themer.alphaPanel.setVisibility(View.INVISIBLE);
	}
}
