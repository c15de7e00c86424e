/*
 * Stand-in for the GCM client library's GCMRegistrar (the library is not served by any registry).
 * It holds only what the app calls. The push service itself is not rebuilt: register asks for
 * nothing, and a registration arrives as the REGISTRATION intent that the push service would send
 * to the app's GCMIntentService, which keeps the id here.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Log;

public final class GCMRegistrar {

	private static final String PREFERENCES = "com.google.android.gcm";
	private static final String PROPERTY_REG_ID = "regId";

	private GCMRegistrar() {
	}

	/** Every phone of this stand-in can take pushes. */
	public static void checkDevice(Context context) {
	}

	/** The app must declare the permission that its push messages are protected with. */
	public static void checkManifest(Context context) {
		// Only the permission is checked. The GCM library also requires declared broadcast
		// receivers.
		String permission = context.getPackageName() + ".permission.C2D_MESSAGE";
		try {
			context.getPackageManager().getPermissionInfo(permission, 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException("Application does not define permission " + permission);
		}
	}

	/** The kept registration id, or "" when the phone is not registered. */
	public static String getRegistrationId(Context context) {
		// The library also drops the kept id once the app's version changes; this stub keeps it.
		return getPreferences(context).getString(PROPERTY_REG_ID, "");
	}

	public static void register(Context context, String... senderIds) {
		Log.i("GCMRegistrar", "register: the id comes with the push service's REGISTRATION intent");
	}

	static void setRegistrationId(Context context, String regId) {
		getPreferences(context).edit().putString(PROPERTY_REG_ID, regId).commit();
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
