/*
 * List tab for the ng channel. reloadItems clears the inherited list controller and refills it
 * from DeviceInfo with the latest ng build, the NG version list, the sections, and the installed
 * version and build. onPrepare warns the user when the device has no NG versions, and the
 * lifecycle overrides only delegate to RepoTABActivity.
 */
package ext.recovery.updater;

import android.os.Bundle;

@SuppressWarnings("unused")
public class TabNGActivity extends RepoTABActivity {

	@Override
	protected final void onPrepare() {
		// An empty NG version list means the device is not supported on this channel; this method
		// only shows an alert and does not stop anything itself.
		if (DeviceInfo.getNgVersions().isEmpty()) {
			this.showAlert(getString(R.string.browseactivity_ng_unsupported));
		}
	}
	
	@Override
	protected final void reloadItems() {
		
		// Both branches do the same clear-and-populate, whether or not a list adapter is set yet.
		if (this.getListAdapter() == null)
		{
			int newWidth = this.getWindowManager().getDefaultDisplay().getWidth();

			listController.clearItems();	
			getString(R.string.browseactivity_just_for_reference);
			// The list is filled from the ng channel's latest entry and the NG version list, with
			// the same sections and installed version and build as the classic tab.
			listBuilder.populateUpdateList(listController, DeviceInfo.getLatestForChannel("ng"), "", 
					DeviceInfo.getNgVersions(), "", DeviceInfo.getSections(), DeviceInfo.getExtVersion(), DeviceInfo.getExtBuild());
		}
		else
		{
			listController.clearItems();	
			getString(R.string.browseactivity_just_for_reference);
			listBuilder.populateUpdateList(listController, DeviceInfo.getLatestForChannel("ng"), "", 
					DeviceInfo.getNgVersions(), "", DeviceInfo.getSections(), DeviceInfo.getExtVersion(), DeviceInfo.getExtBuild());
	
		}
	}
    
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    public void onDestroy() {

    	super.onDestroy();    	
    }
    
    @Override
	protected void onResume() {
		super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
    }

}
