/*
 * Turns the ext_system_device_son preference off and commits it synchronously, then runs the
 * host's proceedRunnable on the same thread, so the next step reads the saved value.
 */
package ext.recovery.updater;

import android.content.SharedPreferences;

final class DisableSystemDeviceRunnable implements Runnable {
	
	final SonCheckRunnable host;
	
	DisableSystemDeviceRunnable(SonCheckRunnable host) {
		this.host = host;
	}

	public final void run() {
		Settings.dataPool.getPreferences();
		
		// io init
		SharedPreferences.Editor editor = Settings.prefs.edit();
		
		// edit
		editor.putBoolean("ext_system_device_son", false);
		editor.commit();
		
		host.proceedRunnable.run();
	}
}
