/*
 * Tracks the device position and manages proximity alerts for stored events. Updates from either
 * the GPS or the network provider are written into the shared static BMWService.location, and
 * stopGPS clears it to null. The status field records the active provider, so switching removes
 * the old listener first and a repeated start of the same provider does nothing. Each event gets a
 * broadcast PendingIntent keyed by its id in proximityIntentsMap, which is loaded in the
 * constructor and saved after setEvents.
 */
package de.quarotor.geile_karre.Service;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import de.quarotor.geile_karre.Daten.BMWAccount;
import de.quarotor.geile_karre.ProximityIntentReceiver;

import java.util.ArrayList;
import java.util.HashMap;

public class GPS implements LocationListener {

	private Context ctx;
	private LocationManager lm;
	private boolean isGPSOn = false;
	/**
	 * 0 means stopped, 1 means the GPS provider is active, 2 means the network provider is active.
	 */
	private int status = 0;
	private HashMap<String,PendingIntent> proximityIntentsMap = new HashMap<String,PendingIntent>();

	public GPS(Context ctx){
		this.ctx = ctx;
		this.lm = (LocationManager)ctx.getSystemService(Context.LOCATION_SERVICE);
		// Replaces the empty map from the field initializer with the one stored earlier, so
		// removeEvent can find alerts registered before this instance existed.
		proximityIntentsMap = BMWAccount.loadIntentsMap(ctx);
		
		// Seeds the shared location before any update arrives; Android returns null here when
		// there is no last GPS fix.
		BMWService.location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
	}	
	
	public void startGPS(){
		Log.i("GPS","startGPS");
		if(status == 2){
			this.lm.removeUpdates(this);
		}
		if(status != 1){
			Log.i("GPS","GPS gestartet");
			// A minimum time and distance of 0 ask for every update the provider delivers.
			this.lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
			this.isGPSOn = true;
			status = 1;
		}
	}
	
	public void startNetworkGPS(){
		Log.i("GPS","startNetworkGPS");
		if(status == 1){
			this.lm.removeUpdates(this);
		}
		if(status != 2){
			Log.i("GPS","Network GPS gestartet");
			this.lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
			this.isGPSOn = true;
			status = 2;
		}
	}
	
	public void stopGPS(){
		Log.i("GPS","stopGPS");
		Log.i("GPS","GPS gestoppt");
		this.lm.removeUpdates(this);
		BMWService.location = null;
		this.isGPSOn = false;
		status = 0;
	}
	
	@Override
	public void onLocationChanged(Location location) {
		if(location!=null){
			// The copy constructor keeps the shared value independent of the Location object
			// passed to the listener.
			BMWService.location = new Location(location);
		}
	}

	@Override
	public void onProviderDisabled(String provider) {
		
	}

	@Override
	public void onProviderEnabled(String provider) {
		
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}

	public void setEvents(){
		ArrayList<EventElement> events = BMWAccount.loadEvents(ctx);
		for(int i = 0; i<events.size(); i++){
			// The list index is the request code, so each event gets its own PendingIntent, and
			// FLAG_CANCEL_CURRENT replaces one left over from an earlier call with the same index.
			addEvent(events.get(i),i);
			Log.i("EVENTS","Event hinzugefügt");
		}
		BMWAccount.saveIntentsMap(ctx, proximityIntentsMap);
	}
	
	public void removeEvent(String id){
		if(proximityIntentsMap.get(id)!=null){
			// Only cancels the alert; the map entry stays until removeEvents deletes it.
			lm.removeProximityAlert(proximityIntentsMap.get(id));
		}
	}
	
	public void removeEvents(){
		ArrayList<EventElement> events = BMWAccount.loadEvents(ctx);
		for(int i = 0; i<events.size(); i++){
			removeEvent(events.get(i).getId());
			proximityIntentsMap.remove(events.get(i).getId());
		}
	}
	
	public void addEvent2(){
		Intent intent = new Intent("com.androidmyway.gk.ProximityAlert");
		PendingIntent proximityIntent = PendingIntent.getBroadcast(ctx, 0, intent, 0);
		lm.addProximityAlert(52.387383, 12.590352, 300, -1, proximityIntent);
		IntentFilter filter = new IntentFilter("com.androidmyway.gk.ProximityAlert");
		ctx.registerReceiver(new ProximityIntentReceiver(), filter);
	}
	
	public void addEvent(EventElement event, int requestCode){
		Intent intent = new Intent("com.androidmyway.gk.ProximityAlert");
		intent.putExtra("id", event.getId());
		PendingIntent proximityIntent = PendingIntent.getBroadcast(ctx, requestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		// An expiration of -1 keeps the alert active until it is removed; the radius is in meters.
		lm.addProximityAlert(event.getLatitude(), event.getLongitude(), event.getRadius(), -1, proximityIntent);
		proximityIntentsMap.put(event.getId(), proximityIntent);
	}
}
