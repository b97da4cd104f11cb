/*
 * Runs the update-data fetch off the main thread and acts on its result on the main thread.
 * doInBackground returns whether a fetch succeeded. onPostExecute then shows notifications on
 * success and releases the service's resources otherwise.
 */
package ext.recovery.updater;

import android.os.AsyncTask;

/**
 * (async task)
 * checks the online update information
 */
final class ScheduledCheckTask extends AsyncTask {
	
	final UpdateNotifService service;
	
	// konstruktor
	ScheduledCheckTask(UpdateNotifService service) {
		this.service = service;
	}

	// up to 4 tries, stops on the first exception
	private Boolean checkWithRetry() {
		int tries = 0;
		boolean fetched = false;
		 
		// A false return counts as a try and loops again, so at most four fetches run.
		while ((!fetched) && (tries < 4)) {
			try {
				  // call fetching update
				  fetched = this.service.fetchUpdateData();
				  if (fetched) {
					  return Boolean.valueOf(true);
				  } else {
					  tries++;
				  }
			  } catch (Exception localException) {
				  localException.printStackTrace();
				  break;
			  }
		}

		return Boolean.valueOf(false);
	}

	protected final Object doInBackground(Object[] params) {
		return checkWithRetry();
	}
	
	protected final void onPreExecute() {
	}

	// post procedure for async stack
	protected final void onPostExecute(Object result) {
		Boolean check = (Boolean) result;

		try {
			if (check.booleanValue()) {
				UpdateNotifService.showNotifications(this.service);
				return;

			} else {
				this.service.releaseResources();
				return;
			}

		} catch (Exception localException) {
			localException.printStackTrace();

			// If showing notifications or releasing throws, the release is tried once more, and
			// stopSelf is the last step if that also throws.
			try {
				this.service.releaseResources();
				return;

			} catch (Exception ex) {
				this.service.stopSelf();
			}
		}
	}
}
