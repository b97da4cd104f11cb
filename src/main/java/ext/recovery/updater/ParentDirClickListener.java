package ext.recovery.updater;

import android.view.View;

import java.io.File;
import java.util.List;

/**
 * Goes up one level. With more than one history entry it shows the previous listing, or, while a
 * scan still runs, drops it and keeps the listing shown, its parent's. At the last
 * entry it rescans external storage if the parent path contains it. Otherwise it clears all state
 * and closes the chooser.
 */
final class ParentDirClickListener implements View.OnClickListener
{
	final ZipChooser chooser;

	ParentDirClickListener( ZipChooser chooser )
	{
		this.chooser = chooser;
	}

	@Override
	@SuppressWarnings("unchecked")
	public final void onClick(View v)
	{
		boolean scanning = ZipChooser.dropScan();
		if(ZipChooser.dirHistory.size() > (scanning ? 0 : 1))
		{
			ZipChooser.currentDir = new File(ZipChooser.currentDir.getParent());
			// The last history entry is the listing on screen, so it is dropped before the one
			// below it is shown; a running scan has not pushed its level yet.
			if(!scanning)
				ZipChooser.dirHistory.remove(ZipChooser.dirHistory.size() - 1);
			chooser.adapter = (new FileChooserAdapter(chooser, (List<FileEntry>)ZipChooser.dirHistory.get(ZipChooser.dirHistory.size() - 1)));
			chooser.setListAdapter(chooser.adapter);
			chooser.currentDirView.setText(chooser.getString(R.string.filechooser_current_dir) + " " + ZipChooser.currentDir.getName());
		}
		else if(ZipChooser.currentDir.getParent().contains(DeviceInfo.getExternalStorageDir()))
		{
			if(ZipChooser.dirHistory.size() == 1)
				ZipChooser.dirHistory.clear();
			ZipChooser.currentDir = new File(DeviceInfo.getExternalStorageDir());
			chooser.startScan();
			chooser.currentDirView.setText(chooser.getString(R.string.filechooser_current_dir) + " " + (new File(ZipChooser.currentDir.getPath())).getName());
		}
		else
		{
			ZipChooser.currentDir = null;
			if(ZipChooser.dirHistory.size() != 0)
				ZipChooser.dirHistory.clear();
			ZipChooser.currentDir = null;
			ZipChooser.clearSelection();
			chooser.finish();
		}
	}    	
}
