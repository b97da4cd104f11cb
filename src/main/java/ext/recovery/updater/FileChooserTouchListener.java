/*
 * Recolours FileChooser's shared backLayout on every touch, choosing between the two row colours,
 * which are read again from the chooser's preferences each time.
 */
package ext.recovery.updater;

import android.view.MotionEvent;
import android.view.View;

final class FileChooserTouchListener implements View.OnTouchListener
{
	final FileChooser chooser;

// Constructors //////////////////////////////////////////////////////////////////////

	FileChooserTouchListener(FileChooser chooser)
	{
		this.chooser = chooser;
	}

// Touch Listener ////////////////////////////////////////////////////////////////////

	@Override
	public final boolean onTouch(View v, MotionEvent event)
	{
		int oddColor =  chooser.prefs.getInt("color_row1", chooser.getResources().getColor(R.color.row1));
		int evenColor = chooser.prefs.getInt("color_row2", chooser.getResources().getColor(R.color.row2));
		// The test is a bit mask against ACTION_POINTER_DOWN (5): ACTION_UP (1) gives the
		// color_row1 value, while ACTION_DOWN (0) gives the color_row2 value.
		if ((event.getAction() & MotionEvent.ACTION_POINTER_DOWN) != 0)
			FileChooser.backLayout.setBackgroundColor(oddColor);
		else
			FileChooser.backLayout.setBackgroundColor(evenColor);
		// Returning false leaves the touch unconsumed, so the view's other touch handling still
		// runs.
		return false;
	}
}
