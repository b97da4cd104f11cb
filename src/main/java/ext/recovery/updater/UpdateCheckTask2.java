package ext.recovery.updater;

import android.os.AsyncTask;

/**
 * (async task)
 * checks the online update information
 */
final class UpdateCheckTask2 extends AsyncTask {
	
	final UpdateNotifService service;
	
	// konstruktor
	private UpdateCheckTask2(UpdateNotifService paramKernelCheckService) {
		this.service = paramKernelCheckService;
	}

	// konstruktor
	UpdateCheckTask2(UpdateNotifService paramKernelCheckService,
			byte paramByte) {
		this(paramKernelCheckService);
	}

	// up to 4 tries, stops on the first exception
	private Boolean checkWithRetry() {
		int i = 0;
		boolean bool = false;
		 
		// A false result is retried. An exception ends the loop at once and reports false.
		while ((!bool) && (i < 4)) {
			try {
				  // call fetching upadte
				  bool = this.service.fetchUpdateData();
				  if (bool) {
					  return Boolean.valueOf(true);
				  } else {
					  i++;
				  }
			  } catch (Exception localException) {
				  localException.printStackTrace();
				  break;
			  }
		}

		return Boolean.valueOf(false);
	}

	protected final Object doInBackground(Object[] arg1) {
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

			try {
				this.service.releaseResources();
				return;

			} catch (Exception ex) {
				this.service.stopSelf();
			}
		}
	}
}
