/*
 * Checks two kinds of storage against the local portal server's data. First, a login and its
 * events are saved through BMWAccount and read back after the in-memory login is cleared. Second,
 * a PersistentCookieStore must keep its cookies when it is reopened from the same preferences, and
 * must also handle replacement by name, expiry and clearing.
 */
package de.quarotor.geile_karre.Daten;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import de.quarotor.geile_karre.PortalSupport;
import de.quarotor.geile_karre.Service.BMWService;
import de.quarotor.geile_karre.Service.EventElement;
import de.quarotor.geile_karre.Service.LoginElement;

import java.util.ArrayList;
import java.util.Date;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void loginAndEventsRoundTripThroughBMWAccount() throws Exception {
		PortalSupport.start();
		BMWService.setContext(app);
		LoginElement login = new BMWService().getLogin("tester", "geheim");
		ArrayList<EventElement> events = new BMWService().getEvents();
		BMWAccount.setLogin(login);
		BMWAccount.saveLogin(app);
		BMWAccount.saveEvents(app, events);

		// Clearing the in-memory login makes init read the stored copy, so the asserts below check
		// what was saved rather than what stayed in memory.
		BMWAccount.setLogin(null);
		BMWAccount.init(app);
		LoginElement loaded = BMWAccount.getLogin();
		assertTrue(loaded.isLoggedIn());
		assertEquals("4711", loaded.getUserID());
		assertEquals("http://www.carportal.example/termine.php", loaded.getURLForButton("10"));
		// Index 1 is the second saved event, which the server's data gives the id "2".
		assertEquals("2", BMWAccount.loadEvents(app).get(1).getId());
	}

	private static BasicClientCookie cookie(String name, String value, Date expiry) {
		BasicClientCookie cookie = new BasicClientCookie(name, value);
		cookie.setDomain("www.carportal.example");
		cookie.setPath("/");
		cookie.setExpiryDate(expiry);
		return cookie;
	}

	@Test
	public void cookiesSurviveANewStoreAreReplacedByNameExpireAndClear() {
		PersistentCookieStore store = new PersistentCookieStore(app);
		// 86400000 ms is one day, so this cookie is still valid at every check below.
		Date tomorrow = new Date(System.currentTimeMillis() + 86400000L);
		store.addCookie(cookie("portalsession", "alt", null));
		// Same name, so this replaces "alt", and the store counts the name once.
		store.addCookie(cookie("portalsession", "neu", null));
		// Valid for one second: still stored now, but expired at the check five seconds ahead.
		store.addCookie(cookie("gleich", "weg", new Date(System.currentTimeMillis() + 1000)));
		store.addCookie(cookie("morgen", "bleibt", tomorrow));

		// portalsession, gleich and morgen make three names.
		assertEquals(3, store.getCookies().size());
		assertTrue(store.clearExpired(new Date(System.currentTimeMillis() + 5000)));
		// A new store reads only the preferences, so this checks what was written, not the first
		// store's map.
		PersistentCookieStore restarted = new PersistentCookieStore(app);
		assertEquals(2, restarted.getCookies().size());
		for (Cookie cookie : restarted.getCookies()) {
			if (cookie.getName().equals("portalsession")) {
				assertEquals("neu", cookie.getValue());
				assertEquals("www.carportal.example", cookie.getDomain());
				assertEquals("/", cookie.getPath());
			} else {
				assertEquals("bleibt", cookie.getValue());
				assertEquals(tomorrow, cookie.getExpiryDate());
			}
		}

		restarted.clear();
		// clear wiped the preferences file, so a store opened afterwards starts empty.
		assertTrue(new PersistentCookieStore(app).getCookies().isEmpty());
	}
}
