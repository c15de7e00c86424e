/*
 * Drives Home against the local portal server and checks the proximity alerts recorded through
 * ProximityShadow, along with the reports they cause in the server log. Each test stores a login,
 * starts Home, pauses and resumes it, and waits for the background loads before reading the
 * alerts.
 */
package de.quarotor.geile_karre;

import static de.quarotor.geile_karre.PortalSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ProximityShadow.class)
public class EventsTest {

	@Before
	public void setUp() throws Exception {
		PortalSupport.start();
		// ALERTS is static, so alerts left from an earlier test are removed first.
		ProximityShadow.ALERTS.clear();
	}

	/** Home of a stored login, once resumed again after its first start. */
	private static ActivityController<Home> resumedHome(String name, String password) throws Exception {
		PortalSupport.storeLogin(name, password);
		ActivityController<Home> home = PortalSupport.startHome();
		// The pause and resume are part of the setup: every test here reads the alerts after a
		// resume, not after the first start.
		home.pause().resume();
		PortalSupport.settle();
		return home;
	}

	@Test
	public void alertsFollowTheGeoFlagAfterResume() throws Exception {
		resumedHome("fahrer", "vollgas");
		// The server's data for this account sets no alerts; for "tester" it sets one per event,
		// two in all.
		assertEquals(0, ProximityShadow.ALERTS.size());

		ActivityController<Home> home = resumedHome("tester", "geheim");
		assertEquals(2, ProximityShadow.ALERTS.size());
		home.get().findViewById(R.id.btnLogin).performClick();
		// Confirming the logout dialog removes every alert.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		PortalSupport.settle();
		assertEquals(0, ProximityShadow.ALERTS.size());
	}

	@Test
	public void enteringAndLeavingAnEventAreaIsReported() throws Exception {
		resumedHome("tester", "geheim");
		int mark = PortalSupport.mark();
		// Moving into the first event's area must log a report with out=0; the point outside then
		// sends out=1 for the same event.
		ProximityShadow.moveTo(app(), 52.5201, 13.4050);
		PortalSupport.settle();
		assertNotNull(PortalSupport.logged(mark, "event_entered.php", "account=tester", "eventID=1", "out=0"));
		ProximityShadow.moveTo(app(), 50.0, 8.0);
		PortalSupport.settle();
		assertNotNull(PortalSupport.logged(mark, "event_entered.php", "account=tester", "eventID=1", "out=1"));
		// Any log line since mark naming event 2 fails the test, so only the first event was
		// reported.
		assertEquals(null, PortalSupport.logged(mark, "eventID=2"));
	}

	@Test
	public void gpsFixGoesWithTheNextReload() throws Exception {
		ActivityController<Home> home = resumedHome("tester", "geheim");
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(48.1372);
		fix.setLongitude(11.5761);
		// The location is only recorded here; it reaches the server with the reload broadcast
		// below, as longitude and latitude parameters.
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		PortalSupport.settle();
		int mark = PortalSupport.mark();
		home.get().sendBroadcast(new Intent("de.appsider.intent.action.RELOADHome"));
		PortalSupport.settle();
		assertNotNull(PortalSupport.logged(mark, "mobile_login.php", "longitude=11.5761", "latitude=48.1372"));
	}
}
