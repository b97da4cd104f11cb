/*
 * Runs the tabbed browse screen: a header shows the installed version and two tabs host
 * TabNGActivity and TabClassicActivity. The header view and DataPool sit in static fields so that
 * updateVersionText can refresh the header from other code. It works only after onCreate has
 * filled both fields, since they start null.
 */
package ext.recovery.updater;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

public class BrowseActivity extends TabActivity {

	static TextView versionView;
	static DataPool dataPool;
	
	public static void updateVersionText() {
		String extVersion = DeviceInfo.getExtVersion();
		// A null, empty or "0000.0.0" version counts as undetected; otherwise a testing build
		// reads "v<short name>  |  testing build: <build>" and a release shows the version title.
		if (extVersion == null || extVersion.equals("") || extVersion.equalsIgnoreCase("0000.0.0")) {
			versionView.setText(dataPool.getString(R.string.browseactivity_version_undetected));
		} else {
			if (DeviceInfo.hasExtBuild()) {
				versionView.setText("v" + DeviceInfo.getShortVersionName(extVersion) + "  |  testing build: " + DeviceInfo.getExtBuild());
			} else {
				versionView.setText(DeviceInfo.getVersionTitle(extVersion));
			}
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UpdaterUtils.applyActivityLanguage(this);
	    // Must come before setContentView, since window features cannot be requested once content
	    // is set.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
		dataPool = ((DataPool) getApplication());
	    setContentView(R.layout.browse);
	    
	    versionView = (TextView) findViewById(R.id.currVersionTxt);
	    
	    BrowseActivity.updateVersionText();
	    
	    final TabHost tabHost = getTabHost();
	    
	    Intent ngIntent = new Intent().setClass(this, TabNGActivity.class);
	    TabSpec ngTab = tabHost.newTabSpec("ng").setIndicator(getString(R.string.browseactivity_ng)).setContent(ngIntent);
	    tabHost.addTab(ngTab);
	    
	    Intent classicIntent = new Intent().setClass(this, TabClassicActivity.class);
	    TabSpec classicTab = tabHost.newTabSpec("classic").setIndicator(getString(R.string.browseactivity_classic)).setContent(classicIntent);
	    tabHost.addTab(classicTab);
	    
	}
}
