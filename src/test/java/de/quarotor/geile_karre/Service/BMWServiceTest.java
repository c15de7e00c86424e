/*
 * Calls BMWService directly against the portal test server and checks what it makes of the
 * portal's answers. This covers login fields and buttons, reload by session with logout, the event
 * list and the event report. Many checks also search the server's request log after a mark, so a
 * test proves both the parsed result and the fields the service sent.
 */
package de.quarotor.geile_karre.Service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import de.quarotor.geile_karre.PortalSupport;

import java.util.ArrayList;

import org.apache.http.impl.client.BasicCookieStore;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BMWServiceTest {

	private final BMWService service = new BMWService();

	@Before
	public void setUp() throws Exception {
		PortalSupport.start();
		// setContext is static, so the context set here holds for every BMWService in the test.
		BMWService.setContext(RuntimeEnvironment.getApplication());
	}

	@Test
	public void loginRightAndWrong() throws Exception {
		int mark = PortalSupport.mark();
		LoginElement wrong = service.getLogin("tester", "falsch");
		// A wrong password is expected to give a logged-out element with no buttons, not an
		// exception.
		assertFalse(wrong.isLoggedIn());
		assertTrue(wrong.getButtons().isEmpty());

		LoginElement right = service.getLogin("tester", "geheim");
		assertTrue(right.isLoggedIn());
		assertEquals("4711", right.getUserID());
		assertEquals("3", right.getPNCount());
		assertEquals("12", right.getAboCount());
		assertEquals("1", right.getGeoGPS());
		assertEquals(3, right.getButtons().size());
		assertEquals("http://www.carportal.example/mobile/app_help.php?ref=App&v=2", right.getURLForButton("5"));
		assertEquals("App", right.getTypeForButton("5"));
		// The two log lines show that a login takes two requests. The first carries no session
		// (account=-). The second already sends the new session cookie, so the server logs
		// account=tester.
		assertNotNull(PortalSupport.logged(mark, "mobile_login.php", "account=-", "Name=tester"));
		assertNotNull(PortalSupport.logged(mark, "mobile_login.php", "account=tester", "Name=tester"));
	}

	@Test
	public void reloadWithAndWithoutTheSessionAndLogout() throws Exception {
		service.getLogin("fahrer", "vollgas");
		// reloadLogin gets no name or password here, so it must be logged in by the session cookie
		// alone.
		LoginElement reloaded = service.reloadLogin(false);
		assertTrue(reloaded.isLoggedIn());
		assertEquals("150", reloaded.getAboCount());
		assertEquals("Browser", reloaded.getTypeForButton("11"));

		int mark = PortalSupport.mark();
		service.logout();
		assertNotNull(PortalSupport.logged(mark, "mobile_logout.php", "account=fahrer"));
		// After logout the server has dropped the session, so the reload comes back logged out.
		assertFalse(service.reloadLogin(false).isLoggedIn());

		service.getLogin("fahrer", "vollgas");
		// An empty cookie store removes the session cookie on the app's side. The reload then
		// fails even though the server still knows the session.
		BMWService.setCookieStore(new BasicCookieStore());
		assertFalse(service.reloadLogin(false).isLoggedIn());
	}

	@Test
	public void eventListAndEventReport() throws Exception {
		ArrayList<EventElement> events = service.getEvents();
		assertEquals(2, events.size());
		assertEquals("1", events.get(0).getId());
		// The coordinates are parsed doubles and are compared within 1e-9. The radius must match
		// exactly.
		assertEquals(52.520008, events.get(0).getLatitude(), 1e-9);
		assertEquals(13.404954, events.get(0).getLongitude(), 1e-9);
		assertEquals(300f, events.get(0).getRadius(), 0f);

		service.getLogin("tester", "geheim");
		int mark = PortalSupport.mark();
		service.sendEventEntered("2", "1");
		// The second argument of sendEventEntered is expected to arrive as the out field.
		assertNotNull(PortalSupport.logged(mark, "event_entered.php", "account=tester", "eventID=2", "out=1"));
	}
}
