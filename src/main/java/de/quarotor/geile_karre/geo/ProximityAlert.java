/*
 * An activity that only runs the base onCreate and exposes a public id field.
 */
package de.quarotor.geile_karre.geo;

import android.app.Activity;
import android.os.Bundle;


public class ProximityAlert extends Activity {

	public String id;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
