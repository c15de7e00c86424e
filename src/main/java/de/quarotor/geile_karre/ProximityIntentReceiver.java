/*
 * Turns each proximity broadcast into one report to the server. It reads the event id and the
 * entering flag from the intent, then passes the id to sendEventEntered with "0" for entering or
 * "1" for leaving.
 */
package de.quarotor.geile_karre;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.util.Log;

import de.quarotor.geile_karre.Daten.PersistentCookieStore;
import de.quarotor.geile_karre.Service.BMWService;

/**
 * Receives the proximity alerts that GPS.addEvent sets for each event and reports to the server
 * whether the phone entered ("0") or left ("1") the area of the event named by the extra "id".
 */
public class ProximityIntentReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String id = intent.getStringExtra("id");
		// A broadcast without the flag counts as leaving.
		boolean entering = intent.getBooleanExtra(LocationManager.KEY_PROXIMITY_ENTERING, false);
		Log.i("PROXIMITY", "Event " + id + (entering ? " betreten" : " verlassen"));
		// Started by the system with no screen open, the service has no session yet: it takes the
		// stored one.
		if (BMWService.getCookieStore() == null) {
			BMWService.setContext(context.getApplicationContext());
			BMWService.setCookieStore(new PersistentCookieStore(context));
		}
		// A new service object is made for each broadcast; the session it uses is the static
		// cookie store set above.
		new BMWService().sendEventEntered(id, entering ? "0" : "1");
	}
}
