/*
 * Exercises WebViewController as a logged-in user sees it. This covers the load with the session
 * cookie and counter badges, the bar's back, forward, share and home buttons, and pull-to-refresh.
 * It also covers the back key, routing links by host and scheme, closing on a reload broadcast,
 * and the file chooser. The static helpers open, webView, shadowWeb and FORUM are also used by
 * ScannerTest and UploadTest, which start from the same opened forum page.
 */
package de.quarotor.geile_karre;

import static de.quarotor.geile_karre.PortalSupport.background;
import static de.quarotor.geile_karre.PortalSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.Button;

import com.handmark.pulltorefresh.library.PullToRefreshWebView;

import de.quarotor.geile_karre.webclient.MyWebChromeClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowProgressDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebViewControllerTest {

	/**
	 * Every test starts on this URL. Other tests compare getLastLoadedUrl with it to show that the
	 * page was not left.
	 */
	static final String FORUM = "http://www.carportal.example/index.php?mode=voting";

	@Before
	public void setUp() throws Exception {
		PortalSupport.start();
	}

	/** Opens the page as Home does for a logged-in user. */
	static WebViewController open(String url) throws Exception {
		// The login is stored first, so the page starts as it would for a logged-in user.
		PortalSupport.storeLogin("tester", "geheim");
		ActivityController<WebViewController> controller = Robolectric.buildActivity(WebViewController.class,
				new Intent(PortalSupport.app(), WebViewController.class).putExtra("url", url)).setup();
		// Work started while the activity was set up is given time to finish before the page load
		// is reported.
		PortalSupport.settle();
		WebView web = webView(controller.get());
		// The shadow WebView runs no client callbacks on its own, so onPageFinished is called by
		// hand to run what the page does when a load ends.
		shadowOf(web).getWebViewClient().onPageFinished(web, url);
		return controller.get();
	}

	static WebView webView(WebViewController page) {
		// The layout's webView is a PullToRefreshWebView, and the actual WebView sits inside it.
		return ((PullToRefreshWebView) page.findViewById(R.id.webView)).getRefreshableView();
	}

	static ShadowWebView shadowWeb(WebViewController page) {
		return shadowOf(webView(page));
	}

	private static Button button(Activity page, String word) {
		// Buttons are found by their text among btnVor's siblings. Every child of that bar must be
		// a Button, or the cast fails.
		ViewGroup bar = (ViewGroup) page.findViewById(R.id.btnVor).getParent();
		for (int i = 0; i < bar.getChildCount(); i++) {
			if (((Button) bar.getChildAt(i)).getText().toString().equals(word)) {
				return (Button) bar.getChildAt(i);
			}
		}
		// The word that was not found becomes the failure message.
		throw new AssertionError(word);
	}

	@Test
	public void pageLoadsWithSessionCookieAndBadges() throws Exception {
		WebViewController page = open(FORUM);
		assertEquals(FORUM, shadowWeb(page).getLastLoadedUrl());
		// The session cookie from the login must have reached the WebView's CookieManager for the
		// portal host.
		assertTrue(CookieManager.getInstance().getCookie("http://www.carportal.example/").contains("portalsession="));
		assertEquals("3", text(page, R.id.txtPNCount));
		assertEquals(R.drawable.rss_badgeg, background(page, R.id.layoutAboCount));
	}

	@Test
	public void controlsMoveLoadShareAndClose() throws Exception {
		WebViewController page = open(FORUM);
		page.findViewById(R.id.layoutPNCount).performClick();
		String messagebox = "http://www.carportal.example/index.php?str_mode=messagebox";
		assertEquals(messagebox, shadowWeb(page).getLastLoadedUrl());
		// History entries are pushed so that back and forward have somewhere to go. Back lands on
		// FORUM and forward on messagebox.
		shadowWeb(page).pushEntryToHistory(FORUM);
		shadowWeb(page).pushEntryToHistory(messagebox);
		page.findViewById(R.id.btnZurueck).performClick();
		assertEquals(FORUM, webView(page).getUrl());
		page.findViewById(R.id.btnVor).performClick();
		assertEquals(messagebox, webView(page).getUrl());
		page.findViewById(R.id.layoutAboCount).performClick();
		assertEquals("http://www.carportal.example/index.php?str_mode=overview", shadowWeb(page).getLastLoadedUrl());

		button(page, "Teilen").performClick();
		Intent chooser = shadowOf(page).getNextStartedActivity();
		// The share button starts a chooser that wraps an ACTION_SEND intent carrying the current
		// URL as its text.
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(webView(page).getUrl(), share.getStringExtra(Intent.EXTRA_TEXT));

		// a pull down over the page, which takes the touch as a WebView on the phone does
		PullToRefreshWebView pull = (PullToRefreshWebView) page.findViewById(R.id.webView);
		// Each row holds an action and a y position: down at 10, moves to 60 and 400, then up at
		// 400. x stays at 100, so the stroke is a purely vertical pull.
		int[][] strokes = {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 60}, {MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_UP, 400}};
		boolean intercepted = false;
		for (int[] stroke : strokes) {
			MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), stroke[0], 100, stroke[1], 0);
			// The stream is offered to onInterceptTouchEvent only until it first intercepts, as a
			// parent view would do. Every event still goes to onTouchEvent.
			intercepted = intercepted || pull.onInterceptTouchEvent(event);
			pull.onTouchEvent(event);
		}
		// Releasing the pull must reload the WebView exactly once.
		assertEquals(1, shadowWeb(page).getReloadInvocations());

		page.onBackPressed();
		assertEquals(FORUM, webView(page).getUrl());
		// The first back key steps back in history to FORUM. With no history left, the second back
		// key closes the page.
		assertFalse(page.isFinishing());
		page.onBackPressed();
		assertTrue(page.isFinishing());

		// A new page is opened, since the last one is already finishing.
		page = open(FORUM);
		button(page, "Home").performClick();
		assertTrue(page.isFinishing());
	}

	@Test
	public void reloadBroadcastClosesPageForLoggedOutUserButNotHelp() throws Exception {
		WebViewController page = open(FORUM);
		WebViewController help = open("http://www.carportal.example/mobile/mobile_help.php");
		// With the account renamed in the data, a login by the name tester finds no account and
		// comes back logged out.
		PortalSupport.changeData("name=\"tester\"", "name=\"gesperrt\"");
		// The broadcast is sent from one page, and both open pages receive it.
		page.sendBroadcast(new Intent("de.appsider.intent.action.RELOADWeb"));
		PortalSupport.settle();
		assertTrue(page.isFinishing());
		// The help page stays open even though the login is gone.
		assertFalse(help.isFinishing());
	}

	@Test
	public void linksRouteByHostAndScheme() throws Exception {
		WebViewController page = open(FORUM);
		WebView web = webView(page);
		String[] outside = {"http://www.partner.example/", "market://details?id=de.quarotor.geile_karre"};
		for (String url : outside) {
			// A foreign host and a market: link both leave the WebView. The client returns true
			// and an ACTION_VIEW intent with the same URL is started.
			assertTrue(shadowWeb(page).getWebViewClient().shouldOverrideUrlLoading(web, url));
			Intent intent = shadowOf(page).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, intent.getAction());
			assertEquals(url, intent.getDataString());
		}

		int mark = PortalSupport.mark();
		String link = "http://www.carportal.example/forum/thema.php?id=7";
		shadowWeb(page).getWebViewClient().shouldOverrideUrlLoading(web, link);
		// A portal link first renews the login with the session's account and is then loaded in
		// the WebView. It starts no activity.
		assertNotNull(PortalSupport.logged(mark, "mobile_login.php", "account=tester"));
		assertEquals(link, shadowWeb(page).getLastLoadedUrl());
		assertNull(shadowOf(page).getNextStartedActivity());
		assertTrue(ShadowProgressDialog.getLatestDialog().isShowing());
		shadowWeb(page).getWebViewClient().onPageFinished(web, link);
		// A progress dialog shows while the link loads, and onPageFinished hides it.
		assertFalse(ShadowProgressDialog.getLatestDialog().isShowing());
	}

	@Test
	public void fileChooserHandsThePickedImageOrNullToThePage() throws Exception {
		WebViewController page = open(FORUM);
		final Uri[] received = new Uri[1];
		// Keeps the last value handed to the callback. The array lets the anonymous class write
		// that value.
		ValueCallback<Uri> callback = new ValueCallback<Uri>() {
			public void onReceiveValue(Uri value) {
				received[0] = value;
			}
		};
		Uri picked = Uri.parse("content://media/external/images/media/5");
		MyWebChromeClient chrome = (MyWebChromeClient) shadowWeb(page).getWebChromeClient();
		chrome.openFileChooser(callback, "image/*", "");
		ShadowActivity.IntentForResult request = shadowOf(page).getNextStartedActivityForResult();
		assertEquals(88, request.requestCode);
		shadowOf(page).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(picked));
		assertEquals(picked, received[0]);

		// The one-argument openFileChooser is handled as well. Cancelling must hand the callback
		// null, which overwrites the earlier Uri.
		chrome.openFileChooser(callback);
		shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertNull(received[0]);
	}
}
