package ext.recovery.updater;

import android.view.View;

final class OpenMenuClickListener implements View.OnClickListener {

	final Themer themer;

	OpenMenuClickListener(Themer paramThemer) {
		this.themer = paramThemer;
	}

	public final void onClick(View paramView) {
		// The context menu opens only while the alpha panel is hidden (4 = View.INVISIBLE).
		if (Themer.alphaPanel.getVisibility() == 4)
			this.themer.openContextMenu(paramView);
	}
}
