/*
 * A started service that carries out a power action chosen by the starting intent. It brings up
 * the home screen, optionally enables the slow-reboot tool, starts a RebootTask with a code for
 * the action and then stops itself. The application's DataPool and DeviceInfo are fetched again on
 * each start. A separate helper posts a notification asking for root access.
 */
package ext.recovery.updater;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;

public class RebootSrv extends Service {
    DataPool dataPool = null;
    private String extraMsgToSend = null;
    private DeviceInfo deviceInfo = null;

    // Posts a notification that root access is needed, opening RecoveryControl when tapped
    void showRootAccessNotification() {
        UpdaterUtils.applySavedLanguage(dataPool);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        String tickerText = getString(R.string.control_need_root_access);
        long when = System.currentTimeMillis();
        // The builder below must use this same channel id, "root", for the notification to be
        // posted to it.
        notificationManager.createNotificationChannel(new NotificationChannel("root", tickerText, NotificationManager.IMPORTANCE_DEFAULT));
        Notification.Builder notification = new Notification.Builder(this, "root").setSmallIcon(R.drawable.logo_farbe).setTicker(tickerText).setWhen(when);
        notification.setAutoCancel(true);
        Context context = getApplicationContext();
        String contentTitle = getString(R.string.control_need_root_access);
        String contentText = getString(R.string.control_need_root_access);
        Intent notificationIntent = new Intent(this, RecoveryControl.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT means later posts reuse and update the same
        // PendingIntent.
        PendingIntent contentIntent = PendingIntent.getActivity(getBaseContext(), 0, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        notification.setContentTitle(contentTitle).setContentText(contentText).setContentIntent(contentIntent);
        // The fixed id 1 means a repeated call replaces the earlier notification instead of adding
        // another.
        notificationManager.notify(1, notification.build());
    }
    
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started.
        return null;
    }

    @Override
    public void onCreate() {
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }   
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	try {
            dataPool = (DataPool) getApplication();
            deviceInfo = dataPool.getDeviceInfo();
            
            // The home screen is started first, with a "finish" extra, before any power action is
            // queued.
            Intent homeIntent = new Intent(Intent.ACTION_MAIN);
    		homeIntent.addCategory( Intent.CATEGORY_HOME );
    		homeIntent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK | 
    	                         Intent.FLAG_ACTIVITY_CLEAR_TOP | 
    	                         Intent.FLAG_ACTIVITY_NO_HISTORY |
    	                         Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
    		homeIntent.putExtra("finish", true);
    		startActivity(homeIntent);
    		
    		SharedPreferences x = dataPool.getPreferences();
    		boolean slowReboot = x.getBoolean("app_use_slow_reboot", false);
    		// The slow-reboot tool is enabled only when the preference is set and DeviceInfo
    		// reports that the files directory is not on the SD card.
    		if (slowReboot == true && DeviceInfo.isFilesDirOnSdcard() == false) {
    			SysInterface.enableRbTool();
    		}
    		
    		// Extras are tested in a fixed order and only the first true one starts a task:
    		// reboot_recovery maps to 0, reboot_bootloader to 1, reboot to 2, reboot_hot to 3 and
    		// power_off to 4. With none set, nothing starts. A null intent or one without extras
    		// throws here, and the catch below logs it.
    		Bundle extras = intent.getExtras();
    		if (extras.getBoolean("reboot_recovery", false) == true)
    		{
    			new RebootTask(this).execute(Integer.valueOf(0));
    			
    		} else if (extras.getBoolean("reboot_bootloader", false) == true)
    		{
    			new RebootTask(this).execute(Integer.valueOf(1));
    		} else if (extras.getBoolean("reboot", false) == true)
    		{
    			new RebootTask(this).execute(Integer.valueOf(2));
    		} else if (extras.getBoolean("reboot_hot", false) == true)
    		{
    			new RebootTask(this).execute(Integer.valueOf(3));
    		} else if (extras.getBoolean("power_off", false) == true)
    		{
    			new RebootTask(this).execute(Integer.valueOf(4));
    		}


    	} catch (Exception e) {
            e.printStackTrace();
        }
    	// Runs whether or not an exception occurred, right after the task is queued.
    	stopSelf();
    	return START_STICKY;
    }

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}
    
    
}
