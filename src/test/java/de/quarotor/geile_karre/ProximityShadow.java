/*
 * Keeps the proximity alerts that the app registers with LocationManager and, when a test calls
 * moveTo, fires an alert's PendingIntent as the phone enters or leaves its circle. The
 * KEY_PROXIMITY_ENTERING extra tells which of the two happened. All alerts live in one static map
 * shared by every shadow instance, and moveTo walks it in the order the alerts were first added.
 */
package de.quarotor.geile_karre;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import java.util.LinkedHashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

/** The phone's proximity alerts, which Robolectric's location manager does not keep. */
@Implements(LocationManager.class)
public class ProximityShadow extends ShadowLocationManager {

	/** Each alert's latitude, longitude, radius and whether the phone is inside (1), outside (0) or not yet known (-1). */
	static final Map<PendingIntent, double[]> ALERTS = new LinkedHashMap<PendingIntent, double[]>();

	@Implementation
	protected void addProximityAlert(double latitude, double longitude, float radius, long expiration, PendingIntent intent) {
		// Adding again with the same PendingIntent replaces the area and sets the state back to
		// unknown. The expiration argument is ignored.
		ALERTS.put(intent, new double[] {latitude, longitude, radius, -1});
	}

	@Implementation
	protected void removeProximityAlert(PendingIntent intent) {
		ALERTS.remove(intent);
	}

	/** The phone is at a new place: each alert whose area it entered or left fires. */
	static void moveTo(Context context, double latitude, double longitude) throws PendingIntent.CanceledException {
		for (Map.Entry<PendingIntent, double[]> alert : ALERTS.entrySet()) {
			double[] area = alert.getValue();
			float[] distance = new float[1];
			Location.distanceBetween(latitude, longitude, area[0], area[1], distance);
			double inside = distance[0] <= area[2] ? 1 : 0;
			// Only a change that involves being inside fires. Unknown to inside fires entering,
			// and inside to outside fires leaving. Unknown to outside fires nothing: a first move
			// 500 m away from a 300 m alert gives inside 0 against state -1, so no intent is sent.
			if (inside != area[3] && (inside == 1 || area[3] == 1)) {
				alert.getKey().send(context, 0, new Intent().putExtra(LocationManager.KEY_PROXIMITY_ENTERING, inside == 1));
			}
			// The state is stored even when nothing fired, so the next move compares with this
			// position.
			area[3] = inside;
		}
	}
}
