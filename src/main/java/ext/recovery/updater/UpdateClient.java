/*
 * Builds request URLs for the update server from the script addresses held by the DataPool's
 * device info. Listings go through HttpUtils and downloads through a RecoveryDownloadThread. Both
 * constructors run initialize, which reads those addresses and the temporary file name once.
 */
package ext.recovery.updater;

import android.app.Activity;

import java.util.ArrayList;

public final class UpdateClient
{

	private String appDir;
	private String serverUrl;
	private HttpUtils listingClient;
	private UpdateInfo downloader;
	private DataPool  dataPool;
	private String    listingUrl;
	private String    downloadUrl;
	private String    tmpFileName;
	private Activity activity = null;
	
	public UpdateClient()
	{
		this.dataPool = DeviceInfo.getDataPool();
		initialize();
	}
	
	public UpdateClient(DataPool pool)
	{
		this.dataPool = pool;
		initialize();
	}
	
	private void initialize()
	{
		listingClient = new HttpUtils();
		
		this.appDir = dataPool.getDeviceInfo().getAppDir();
		this.serverUrl  = dataPool.getDeviceInfo().getServerUrl();
		this.listingUrl = dataPool.getDeviceInfo().getCommScriptUrl();
		this.downloadUrl = dataPool.getDeviceInfo().getDataScriptUrl();
		this.downloader = new UpdateInfo();
		this.tmpFileName = dataPool.getString(R.string.tmpFileName);
	}
	
	
	public final ArrayList fetchListing(String revision, String device)
	{
		// Revision and device are appended as given, giving
		// "?request=get_listing&rev=R&device=D&ext=" followed by the ext version.
		String url = listingUrl + "?request=get_listing&rev=" + revision + "&device=" + device + "&ext=" + DeviceInfo.getExtVersion();
		return listingClient.fetchVersionList(url);
	}
	
	
	public final void startDownload(RecoveryDownloadThread entry, String filename, String device)
	{
		String remoteFile , path, md5Url, localFile;
		localFile = tmpFileName;
		remoteFile = "?f=" + filename;
		remoteFile += "&device=" + device;
		remoteFile += "&mobile=true";
		path = DeviceInfo.getRecoveryDir();
				
		md5Url = listingUrl + "?request=getmd5&f=" + filename;
		md5Url += "&device=" + device;
		
		// The thread gets the data-script URL with the file query, the temporary file name, the
		// recovery directory and the MD5 URL from the listing script, and it is started only after
		// it has been configured.
		entry.configure(downloadUrl + remoteFile, localFile, path, md5Url, false);
		entry.start();
	}
}
