/*
 * Background thread that scans ZipChooser.currentDir through the chooser; any exception is printed
 * and the thread simply ends.
 */
package ext.recovery.updater;

final class ListingThread extends Thread
{
	final ZipChooser chooser;

	private ListingThread( ZipChooser chooser )
	{
		super();
		this.chooser = chooser;
	}

	ListingThread( ZipChooser chooser, byte ignored )
	{
		this(chooser);
	}

	@Override
	public final void run()
	{
		try
		{
			chooser.scanDirectory(ZipChooser.currentDir);			
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
}
