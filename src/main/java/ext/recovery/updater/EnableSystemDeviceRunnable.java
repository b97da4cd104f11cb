/*
 * Sets ext_system_device_son to true and commits it synchronously, then continues with the host's
 * proceedRunnable on the same thread.
 */
package ext.recovery.updater;

import android.content.SharedPreferences;

final class EnableSystemDeviceRunnable implements Runnable {
	
	final SonCheckRunnable host;
	
	EnableSystemDeviceRunnable(SonCheckRunnable host) {
		this.host = host;
	}

	public final void run() {
		Settings.dataPool.getPreferences();
		SharedPreferences.Editor editor = Settings.prefs.edit();
		editor.putBoolean("ext_system_device_son", true);
		editor.commit();
		host.proceedRunnable.run();
	}
}
