/*
 * Recolors ZipChooser.backLayout on touch with one of two row colors from preferences, defaulting
 * to resource colors.
 */
package ext.recovery.updater;

import android.view.MotionEvent;
import android.view.View;

final class HighlightTouchListener implements View.OnTouchListener
{
	final ZipChooser chooser;

	HighlightTouchListener( ZipChooser chooser )
	{
		this.chooser = chooser;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event)
	{
		// Colors are read again on each touch. For example, ACTION_DOWN (0) masked with
		// ACTION_POINTER_DOWN (5) gives 0 and picks row2, while ACTION_UP (1) gives 1 and picks
		// row1.
		int row1 = chooser.prefs.getInt("color_row1", chooser.getResources().getColor(R.color.row1));
		int row2 = chooser.prefs.getInt("color_row2", chooser.getResources().getColor(R.color.row2));
		// Row color depends on the action bits masked with ACTION_POINTER_DOWN
		if((event.getAction() & MotionEvent.ACTION_POINTER_DOWN) != 0)
			ZipChooser.backLayout.setBackgroundColor(row1);
		else
			ZipChooser.backLayout.setBackgroundColor(row2);
		// False leaves the event unconsumed, so other listeners still receive it.
		return false;
	}    	
}
