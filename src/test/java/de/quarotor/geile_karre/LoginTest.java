/*
 * Walks the login flow through Home and LoginView against the local portal server. Afterwards it
 * checks the screen, the server log, the GPS listeners and the cookie store. The cases are a good
 * login, a wrong password, a server that does not answer, the registration link and logout. They
 * also include reloads after the server's data changes, the count badges and a simulated restart.
 * The logIn helper plays both activities by hand, since Robolectric does not pass one activity's
 * result to another by itself.
 */
package de.quarotor.geile_karre;

import static de.quarotor.geile_karre.PortalSupport.app;
import static de.quarotor.geile_karre.PortalSupport.background;
import static de.quarotor.geile_karre.PortalSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.widget.EditText;
import android.widget.TextView;

import de.quarotor.geile_karre.Daten.BMWAccount;
import de.quarotor.geile_karre.Daten.PersistentCookieStore;
import de.quarotor.geile_karre.Service.BMWService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Before
	public void setUp() throws Exception {
		PortalSupport.start();
	}

	@After
	public void tearDown() throws Exception {
		// Starting again after each test brings the server back if a test stopped it, and restores
		// data that changeData altered.
		PortalSupport.start();
	}

	/** Clicks Home's Login button, types into LoginView and hands its result back to Home. */
	private static Home logIn(String name, String password) throws Exception {
		Home home = PortalSupport.startHome().get();
		home.findViewById(R.id.btnLogin).performClick();
		// Home starts LoginView for a result, and the same intent is used to build LoginView so
		// that it gets Home's extras.
		ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(LoginView.class.getName(), request.intent.getComponent().getClassName());
		LoginView loginView = Robolectric.buildActivity(LoginView.class, request.intent).setup().get();
		((EditText) loginView.findViewById(R.id.txtUser)).setText(name);
		((EditText) loginView.findViewById(R.id.txtPasswort)).setText(password);
		loginView.findViewById(R.id.btnLogin).performClick();
		PortalSupport.settle();
		// Only a LoginView that finished after the click had a successful login, and its result
		// code and intent are then handed to Home; a failed login leaves LoginView open and Home
		// untouched.
		if (loginView.isFinishing()) {
			shadowOf(home).receiveResult(request.intent, shadowOf(loginView).getResultCode(), shadowOf(loginView).getResultIntent());
		}
		return home;
	}

	@Test
	public void loginShowsBadgesServerButtonsAndStartsGps() throws Exception {
		int mark = PortalSupport.mark();
		Home home = logIn("tester", "geheim");
		// Finding account=tester and Name=tester in one log line shows that the login request
		// carried both fields.
		assertNotNull(PortalSupport.logged(mark, "mobile_login.php", "account=tester", "Name=tester"));
		// The server's data gives tester a PN count of 3 and an Abo count of 12, and these show as
		// the badges.
		assertEquals("3", text(home, R.id.txtPNCount));
		assertEquals("12", text(home, R.id.txtAboCount));
		assertEquals("Logout", text(home, R.id.btnLogin));
		assertEquals(R.drawable.homebtn, background(home, R.id.btnLogin));
		assertEquals("Hilfe+", text(home, R.id.btnHilfe));
		assertEquals(R.drawable.homebtn, background(home, R.id.btnHilfe));
		assertEquals("Termine", text(home, R.id.btn10));
		// Server buttons for tester: btn10 shows "Termine", btn12 is red and btn11 is hidden.
		assertEquals(R.drawable.homebtnred, background(home, R.id.btn12));
		assertFalse(home.findViewById(R.id.btn11).isShown());
		LocationManager lm = (LocationManager) app().getSystemService(android.content.Context.LOCATION_SERVICE);
		// Logging in registers exactly one GPS update listener.
		assertEquals(1, shadowOf(lm).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
	}

	@Test
	public void wrongPasswordAndNoServerGiveTheirDialogs() throws Exception {
		logIn("tester", "falsch");
		// A wrong password gives this dialog title, compared exactly as the app spells it.
		assertEquals("Login fehlgschlagen", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

		Home home = PortalSupport.startHome().get();
		// After the server is stopped, resetting the shadow dialogs makes sure the latest dialog
		// found below comes from this attempt.
		PortalSupport.stop();
		ShadowDialog.reset();
		home.findViewById(R.id.btnLogin).performClick();
		Intent request = shadowOf(home).getNextStartedActivity();
		LoginView loginView = Robolectric.buildActivity(LoginView.class, request).setup().get();
		((EditText) loginView.findViewById(R.id.txtUser)).setText("tester");
		((EditText) loginView.findViewById(R.id.txtPasswort)).setText("geheim");
		loginView.findViewById(R.id.btnLogin).performClick();
		PortalSupport.settle();
		// With no answer from the server, LoginView stays open and shows its own failure message.
		assertFalse(loginView.isFinishing());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Login fehlgeschlagen.", shadowOf(dialog).getMessage().toString());
	}

	@Test
	public void registerLinkOpensRegistrationOutside() {
		LoginView loginView = Robolectric.buildActivity(LoginView.class).setup().get();
		// The registration link leaves the app through ACTION_VIEW.
		loginView.findViewById(R.id.txtRegister).performClick();
		Intent intent = shadowOf(loginView).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertTrue(intent.getData().toString().contains("registrierung.php"));
	}

	@Test
	public void logoutAsksThenLogsOutAtServerAndClearsCookies() throws Exception {
		Home home = logIn("tester", "geheim");
		home.findViewById(R.id.btnLogin).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Wirklich ausloggen?", shadowOf(dialog).getTitle().toString());
		// Cancelling the question leaves the login as it was.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		PortalSupport.settle();
		assertEquals("Logout", text(home, R.id.btnLogin));

		int mark = PortalSupport.mark();
		home.findViewById(R.id.btnLogin).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		PortalSupport.settle();
		// Confirming sends mobile_logout for the account and resets the screen to logged out. It
		// also empties the stored cookies, which is checked through a new store that reads only
		// the preferences.
		assertNotNull(PortalSupport.logged(mark, "mobile_logout.php", "account=tester"));
		assertEquals("Login", text(home, R.id.btnLogin));
		assertEquals(R.drawable.homebtnred, background(home, R.id.btnLogin));
		assertEquals("", text(home, R.id.txtPNCount));
		assertFalse(home.findViewById(R.id.btn10).isShown());
		assertTrue(new PersistentCookieStore(app()).getCookies().isEmpty());
		assertFalse(BMWAccount.getLogin().isLoggedIn());
	}

	@Test
	public void reloadBroadcastRedrawsFromServer() throws Exception {
		Home home = logIn("tester", "geheim");
		// The PN count is raised on the server, and the reload broadcast must fetch and show it
		// without a restart.
		PortalSupport.changeData("PNCount=\"3\"", "PNCount=\"7\"");
		home.sendBroadcast(new Intent("de.appsider.intent.action.RELOADHome"));
		PortalSupport.settle();
		assertEquals("7", text(home, R.id.txtPNCount));

		// Renaming the account in the server's data makes the next reload end the login on screen.
		PortalSupport.changeData("name=\"tester\"", "name=\"gesperrt\"");
		home.sendBroadcast(new Intent("de.appsider.intent.action.RELOADHome"));
		PortalSupport.settle();
		assertEquals("Login", text(home, R.id.btnLogin));
		assertEquals("", text(home, R.id.txtPNCount));
	}

	@Test
	public void badgesFollowTheCountThresholds() throws Exception {
		Home home = logIn("tester", "geheim");
		// With a PN count of 3 the letter gets its badge drawable, and the Abo count 12 is drawn
		// at text size 12.
		assertEquals(R.drawable.brief_badge, background(home, R.id.layoutPNCount));
		assertEquals(R.drawable.rss_badgeg, background(home, R.id.layoutAboCount));
		assertEquals(12f, ((TextView) home.findViewById(R.id.txtAboCount)).getTextSize(), 0.01f);

		PortalSupport.storeLogin("fahrer", "vollgas");
		home = PortalSupport.startHome().get();
		// For fahrer no PN count is shown and the plain letter drawable is used; the Abo count 150
		// keeps the same badge but gets text size 10, where 12 had 12.
		assertEquals(R.drawable.brief, background(home, R.id.layoutPNCount));
		assertEquals("", text(home, R.id.txtPNCount));
		assertEquals("150", text(home, R.id.txtAboCount));
		assertEquals(R.drawable.rss_badgeg, background(home, R.id.layoutAboCount));
		assertEquals(10f, ((TextView) home.findViewById(R.id.txtAboCount)).getTextSize(), 0.01f);
	}

	@Test
	public void loginAndSessionCookieSurviveARestart() throws Exception {
		logIn("tester", "geheim");
		// Swapping in an in-memory cookie store and clearing the token and the in-memory login
		// leaves only what was written to storage, as after a restart of the app.
		BMWService.setCookieStore(new org.apache.http.impl.client.BasicCookieStore());
		BMWService.token = "";
		BMWAccount.setLogin(null);

		int mark = PortalSupport.mark();
		ActivityController<Home> restarted = PortalSupport.startHome();
		// The new Home must rebuild the login from storage and show it as logged in, with the same
		// counts.
		assertEquals("Logout", text(restarted.get(), R.id.btnLogin));
		assertEquals(R.drawable.homebtn, background(restarted.get(), R.id.btnLogin));
		assertEquals("3", text(restarted.get(), R.id.txtPNCount));
		// The restart must also log a new login request for the account, in a line that contains
		// "Name=,".
		assertNotNull(PortalSupport.logged(mark, "mobile_login.php", "account=tester", "Name=,"));
	}
}
