package ext.recovery.updater;

import android.os.AsyncTask;

/**
 * Carries out a system action in the background for a RebootSrv service. It stops the service on
 * success and shows a root-access notification on failure.
 */
final class RebootTask extends AsyncTask {

    final RebootSrv service;

    RebootTask(RebootSrv service) {
        this.service = service;
    }

    /**
     * Sleeps for one second first; if the sleep is interrupted, the stack trace is printed and the
     * action still runs.
     */
    private static Boolean performReboot(Integer... params) {
        boolean result;
        try {
            Thread.sleep(1000L);
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }
        try {
            // Any exception from the action is logged and counts as failure, so the result is
            // never null.
            result = SysInterface.performSystemAction(params[0]);
        } catch (Exception ex) {
            ex.printStackTrace();
            result = false;
        }
        return result;
    }

    @Override
    protected final void onPreExecute() {
    }

    @Override
    protected final Object doInBackground(Object... params) {
        // The first argument to execute() must be an Integer action code, or the cast throws.
        return performReboot((Integer) params[0]);
    }

    @Override
    protected final void onPostExecute(Object result) {
        // A true result stops the service, and a false result shows the notification instead.
        Boolean rebootResult = (Boolean) result;
        try {
            if(rebootResult) {
                service.stopSelf();
            } else {
                this.service.showRootAccessNotification();
            }
        } catch(Exception ex) {
            ex.printStackTrace();
            try {
                this.service.stopSelf();
            } catch(Exception f) {
                this.service.stopSelf();
            }
        }
    }
}
