/*
 * List tab for the classic channel. reloadItems clears the inherited list controller and refills
 * it from DeviceInfo with the latest classic build, the classic version list, the sections, and
 * the installed version and build. The lifecycle overrides only delegate to RepoTABActivity.
 */
package ext.recovery.updater;

import android.os.Bundle;

@SuppressWarnings("unused")
public class TabClassicActivity extends RepoTABActivity {

	@Override
	protected final void reloadItems() {
		
		// Both branches do the same clear-and-populate, whether or not a list adapter is set yet.
		if (this.getListAdapter() == null)
		{
			int newWidth = this.getWindowManager().getDefaultDisplay().getWidth();

			listController.clearItems();	
			getString(R.string.browseactivity_just_for_reference);
			// Arguments are the channel's latest entry, the channel's version list, the section
			// list and the installed version and build, with empty strings in the two text slots.
			listBuilder.populateUpdateList(listController, DeviceInfo.getLatestForChannel("classic"), "", 
					DeviceInfo.getClassicVersions(), "", DeviceInfo.getSections(), DeviceInfo.getExtVersion(), DeviceInfo.getExtBuild());
		}
		else
		{
			listController.clearItems();	
			getString(R.string.browseactivity_just_for_reference);
			listBuilder.populateUpdateList(listController, DeviceInfo.getLatestForChannel("classic"), "", 
					DeviceInfo.getClassicVersions(), "", DeviceInfo.getSections(), DeviceInfo.getExtVersion(), DeviceInfo.getExtBuild());
	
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
