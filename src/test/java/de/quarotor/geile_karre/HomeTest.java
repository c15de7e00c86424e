/*
 * Checks Home's buttons against the local portal server. It covers what shows after a launcher
 * start and which page or dialog each click opens when logged out, logged in or offline. It also
 * checks how server-defined buttons differ by account and how the page toggle keeps its icon in
 * step with the pager. A page is identified by the "url" extra of the single WebViewController
 * each click starts, and logins are stored before a new Home is started so that Home begins with
 * them.
 */
package de.quarotor.geile_karre;

import static de.quarotor.geile_karre.PortalSupport.app;
import static de.quarotor.geile_karre.PortalSupport.background;
import static de.quarotor.geile_karre.PortalSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	@Before
	public void setUp() throws Exception {
		PortalSupport.start();
	}

	@Test
	public void launcherStartShowsFirstPageLoggedOut() throws Exception {
		Home home = PortalSupport.startHome().get();
		// The two arrays are matched by index: each button must show its word and be on screen.
		int[] ids = {R.id.btnMagazin, R.id.btnForum, R.id.btnSuche, R.id.btnTreffen, R.id.btnHilfe,
				R.id.btnFotos, R.id.btnNice, R.id.btnAnzeigen, R.id.btnLogin};
		String[] words = {"Magazin", "Forum", "Suche", "Treffen", "Hilfe", "Fotos", "Nice", "Anzeigen", "Login"};
		for (int i = 0; i < ids.length; i++) {
			Button button = (Button) home.findViewById(ids[i]);
			assertEquals(words[i], button.getText().toString());
			assertTrue(button.isShown());
		}
		// Logged out, the Login button has the red background and the message count is empty.
		assertEquals(R.drawable.homebtnred, background(home, R.id.btnLogin));
		assertEquals("", text(home, R.id.txtPNCount));
	}

	/** Clicks the view and gives the URL of the one page that it opens. */
	private static String opens(Home home, int id) {
		home.findViewById(id).performClick();
		Intent intent = shadowOf(home).getNextStartedActivity();
		// Each click must start exactly one activity, a WebViewController; a null from the second
		// getNextStartedActivity shows that no second activity was started.
		assertEquals(WebViewController.class.getName(), intent.getComponent().getClassName());
		assertNull(shadowOf(home).getNextStartedActivity());
		return intent.getStringExtra("url");
	}

	private static String dialogTitle() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
	}

	@Test
	public void pageOneButtonsOpenTheirPagesOnceTheServerConfirmsTheLogin() throws Exception {
		Home home = PortalSupport.startHome().get();
		home.findViewById(R.id.btnForum).performClick();
		// Logged out, a page that needs a login shows a dialog instead of opening, while the help
		// page opens anyway.
		assertEquals("Nicht eingeloggt!", dialogTitle());
		assertEquals("http://www.carportal.example/mobile/mobile_help.php", opens(home, R.id.btnHilfe));

		PortalSupport.storeLogin("fahrer", "vollgas");
		// A new Home is started so that it picks up the stored login.
		home = PortalSupport.startHome().get();
		int mark = PortalSupport.mark();
		assertEquals("http://www.carportal.example/index.php?mode=voting", opens(home, R.id.btnForum));
		// The log line since mark shows that opening the page went with a login request for this
		// account.
		assertNotNull(PortalSupport.logged(mark, "mobile_login.php", "account=fahrer"));
		assertEquals("http://www.carportal.example/mobile/mobile_help.php", opens(home, R.id.btnHilfe));

		ShadowConnectivityManager network = shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE));
		// With neither mobile nor wifi network info, the same click shows the no-connection dialog
		// instead.
		network.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		network.setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		home.findViewById(R.id.btnForum).performClick();
		assertEquals("Keine Internetverbindung", dialogTitle());
	}

	@Test
	public void serverButtonsOpenInAppOrOutside() throws Exception {
		PortalSupport.storeLogin("tester", "geheim");
		Home home = PortalSupport.startHome().get();
		// For "tester", the help button opens a page given by the server rather than the default
		// help page, and btn10 opens another page the server gives.
		assertEquals("http://www.carportal.example/mobile/app_help.php?ref=App&v=2", opens(home, R.id.btnHilfe));
		assertEquals("http://www.carportal.example/termine.php", opens(home, R.id.btn10));

		PortalSupport.storeLogin("fahrer", "vollgas");
		home = PortalSupport.startHome().get();
		// For "fahrer", btn11 is a red "Partner" button and btn10 is hidden; btn11 opens its
		// address outside the app with ACTION_VIEW rather than in WebViewController.
		assertEquals("Partner", text(home, R.id.btn11));
		assertEquals(R.drawable.homebtnred, background(home, R.id.btn11));
		assertEquals(View.INVISIBLE, home.findViewById(R.id.btn10).getVisibility());
		home.findViewById(R.id.btn11).performClick();
		Intent outside = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, outside.getAction());
		assertEquals("http://www.partner.example/", outside.getDataString());
	}

	@Test
	public void settingsBadgesAndMenuOpenTheirPages() throws Exception {
		PortalSupport.storeLogin("tester", "geheim");
		Home home = PortalSupport.startHome().get();
		assertEquals("http://www.carportal.example/index.php?str_mode=settings", opens(home, R.id.btnSettings));
		assertEquals("http://www.carportal.example/index.php?str_mode=messagebox", opens(home, R.id.layoutPNCount));
		assertEquals("http://www.carportal.example/index.php?str_mode=overview", opens(home, R.id.layoutAboCount));
		// The options menu's settings item opens the same page as the settings button.
		shadowOf(home).clickMenuItem(R.id.menu_settings);
		assertEquals("http://www.carportal.example/index.php?str_mode=settings", shadowOf(home).getNextStartedActivity().getStringExtra("url"));
	}

	@Test
	public void pageToggleAndSwipesKeepThePagerIconInStep() throws Exception {
		Home home = PortalSupport.startHome().get();
		Button toggle = (Button) home.findViewById(R.id.btnPC);
		ViewPager pager = (ViewPager) home.findViewById(R.id.viewpager);
		// pc1 marks the first page and pc2 the second; on the second page the pager is scrolled by
		// one full width.
		assertEquals(R.drawable.pc1, background(home, R.id.btnPC));
		toggle.performClick();
		assertEquals(R.drawable.pc2, background(home, R.id.btnPC));
		assertEquals(pager.getWidth(), pager.getScrollX());
		toggle.performClick();
		assertEquals(R.drawable.pc1, background(home, R.id.btnPC));
		assertEquals(0, pager.getScrollX());

		pager.beginFakeDrag();
		// Dragging left by one full width moves to the second page as well, and the icon must
		// follow the swipe; the next toggle goes back to page one.
		pager.fakeDragBy(-pager.getWidth());
		pager.endFakeDrag();
		assertEquals(R.drawable.pc2, background(home, R.id.btnPC));
		toggle.performClick();
		assertEquals(R.drawable.pc1, background(home, R.id.btnPC));
		assertEquals(0, pager.getScrollX());
	}
}
