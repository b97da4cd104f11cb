/*
 * Installs a finished directory listing in the zip chooser. It wraps the list in a new adapter,
 * shows it, updates the current-directory label and then ends the loading state.
 */
package ext.recovery.updater;

import java.util.List;

final class AdapterUpdateRunnable implements Runnable
{
	final ZipChooser chooser;
	private List list = null;

	AdapterUpdateRunnable( ZipChooser chooser, List list )
	{
		this.chooser = chooser;
		this.list = list;
	}
    
	@Override
	public final void run()
	{
		chooser.adapter = (new FileChooserAdapter(chooser, list));
		chooser.setListAdapter(chooser.adapter);
		if(ZipChooser.currentDir != null && ZipChooser.currentDir.getName() != null)
			chooser.currentDirView.setText(chooser.getString(R.string.filechooser_current_dir) + " " + ZipChooser.currentDir.getName());
		ZipChooser.finishLoading();
	}	
}
