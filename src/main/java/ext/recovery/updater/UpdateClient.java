package ext.recovery.updater;

import android.app.Activity;

import java.util.ArrayList;

/**
 * Builds listing and download requests from URLs read once from dataPool at construction.
 * Revision, device and filename are concatenated into the query unencoded, so callers must pass
 * URL-safe values.
 */
public final class UpdateClient
{

	private String versionTag;
	private String deviceTag;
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
	
	public UpdateClient(DataPool mypool)
	{
		this.dataPool = mypool;
		initialize();
	}
	
	private void initialize()
	{
		listingClient = new HttpUtils();
		
		this.versionTag = dataPool.getDeviceInfo().getAppDir();
		this.deviceTag  = dataPool.getDeviceInfo().getServerUrl();
		this.listingUrl = dataPool.getDeviceInfo().getCommScriptUrl();
		this.downloadUrl = dataPool.getDeviceInfo().getDataScriptUrl();
		this.downloader = new UpdateInfo();
		this.tmpFileName = dataPool.getString(R.string.tmpFileName);
	}
	
	
	public final ArrayList fetchListing(String revision, String device)
	{
		String url = listingUrl + "?request=get_listing&rev=" + revision + "&device=" + device + "&ext=" + DeviceInfo.getExtVersion();
		return listingClient.fetchVersionList(url);
	}
	
	
	/**
	 * The file is saved as tmpFileName under the recovery dir. The checksum request goes to the
	 * listing URL, not the download URL, with the same file and device.
	 */
	public final void startDownload(RecoveryDownloadThread entry, String filename, String device)
	{
		String remoteFile , path, mdfiveUrl, localFile;
		localFile = tmpFileName;
		remoteFile = "?f=" + filename;
		remoteFile += "&device=" + device;
		remoteFile += "&mobile=true";
		path = DeviceInfo.getRecoveryDir();
				
		mdfiveUrl = listingUrl + "?request=getmd5&f=" + filename;
		mdfiveUrl += "&device=" + device;
		
		entry.configure(downloadUrl + remoteFile, localFile, path, mdfiveUrl, false);
		entry.start();
	}
}
