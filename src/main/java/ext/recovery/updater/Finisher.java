/*
 * Ends the whole process on creation: SysInterface.exitProcess, then garbage collection, then
 * System.exit(0).
 */
package ext.recovery.updater;

import android.app.Activity;
import android.os.Bundle;

public class Finisher extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysInterface.exitProcess();
		System.gc();
		System.exit(0);
	}
}
