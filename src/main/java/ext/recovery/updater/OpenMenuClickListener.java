package ext.recovery.updater;

import android.view.View;

final class OpenMenuClickListener implements View.OnClickListener {

	final Themer themer;

	OpenMenuClickListener(Themer paramThemer) {
		this.themer = paramThemer;
	}

	public final void onClick(View view) {
		// The context menu opens only while the alpha panel is hidden.
		if (Themer.alphaPanel.getVisibility() == View.INVISIBLE)
			this.themer.openContextMenu(view);
	}
}
