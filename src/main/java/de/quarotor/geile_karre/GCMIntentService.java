/*
 * Receives push messages from the GCM base service and turns each one into a status-bar
 * notification with a custom sound, whose text is the message extra and which opens Home when
 * tapped. It then checks which activity is on top and broadcasts a reload action to either of two
 * screens. On registration, the id is stored in the static token field of the service class.
 * Errors and unregistration are only logged.
 */
package de.quarotor.geile_karre;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;

import de.quarotor.geile_karre.Service.BMWService;

import java.util.List;

public class GCMIntentService extends GCMBaseIntentService {
	
	@Override
	protected void onMessage(Context context, Intent intent) {
		
		Log.d("GCM", "RECIEVED A MESSAGE");
		
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		int icon = R.drawable.push;
    	CharSequence tickerText = "geileKarre";
    	long when = System.currentTimeMillis();
    	// The notification is built with the older constructor; icon, ticker text and timestamp
    	// are fixed here, and the title and body are added further down.
    	Notification notification = new Notification(icon, tickerText, when);
                	
    	String path = "android.resource://de.quarotor.geile_karre/raw/bmw";
		notification.sound = Uri.parse(path);
		
		CharSequence contentTitle = "geileKarre";
    	// The body text is the "message" extra carried by the push intent.
    	CharSequence contentText = intent.getExtras().getString("message");
    	Intent notificationIntent = new Intent(this, Home.class);
    	// Request code 0 and flags 0; tapping the notification starts Home.
    	PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
    
    	notification.setLatestEventInfo(this, contentTitle, contentText, contentIntent);
    	// Id 1 is fixed, so each new message replaces the previous notification instead of adding
    	// another.
    	mNotificationManager.notify(1, notification);	    	
    	
    	// The notification is posted first, so it is shown even if no screen gets a reload.
    	reloadActivity(context);
	}

	// Asks the screen currently in front to refresh its content
	private void reloadActivity(Context ctx) {
		ActivityManager am = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
		// Only the topmost activity of the front task is checked. Any screen other than the two
		// below gets no reload broadcast, and with no task of this app there is none to reload.
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if(tasks.isEmpty()){
			return;
		}
		ComponentName cn = tasks.get(0).topActivity;
		
		Log.i("Klasse", this.getApplicationContext().getClass().getName());
		
		// The short class name is relative to the package, so ".Home" matches Home in this app.
		if(cn.getShortClassName().equals(".Home")){
			Log.i("Klasse", "HOME");
			Intent intent = new Intent();
			intent.setAction("de.appsider.intent.action.RELOADHome");
			// The broadcast names no target; only receivers registered for this action receive it.
			ctx.sendBroadcast(intent);
			
		} else if(cn.getShortClassName().equals(".WebViewController")) {
			Log.i("Klasse", "WEBVIEW");
			Intent intent = new Intent();
			intent.setAction("de.appsider.intent.action.RELOADWeb");
			ctx.sendBroadcast(intent);
		}
	}

	@Override
	protected void onError(Context context, String errorId) {
		Log.i("GCM", "Error");	
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		Log.i("GCM", "Device registered");
		Log.i("GCM",  "Arg received");
		// The id lives in a static field, so it is shared process-wide and lost when the process
		// ends.
		BMWService.token = registrationId;
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		Log.i("GCM", "Device not registered");	
	}
}
