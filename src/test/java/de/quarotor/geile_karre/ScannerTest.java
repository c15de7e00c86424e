/*
 * Checks the scanner path from the forum page. Following scanner.php starts BarcodeReaderView for
 * request 3. A QR code fed through the shadow camera's preview callback must finish that activity
 * and free its camera, and the scanner's result is then handed back to the page. A URL that was
 * read is loaded in the WebView. Any other text brings a dialog titled "Ungültiger Barcode", and
 * the forum page stays loaded.
 */
package de.quarotor.geile_karre;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.webkit.WebView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import de.quarotor.geile_karre.barcode.BarcodeReaderView;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ScannerTest {

	private WebViewController page;
	private WebView web;

	@Before
	public void setUp() throws Exception {
		PortalSupport.start();
		page = WebViewControllerTest.open(WebViewControllerTest.FORUM);
		web = WebViewControllerTest.webView(page);
	}

	/** Follows the scanner link, shows the camera a QR code of the text and hands the result back. */
	private void scan(String text) throws Exception {
		WebViewControllerTest.shadowWeb(page).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.carportal.example/mobile/scanner.php");
		ShadowActivity.IntentForResult request = shadowOf(page).getNextStartedActivityForResult();
		assertEquals(3, request.requestCode);
		ActivityController<BarcodeReaderView> scanner = Robolectric.buildActivity(BarcodeReaderView.class, request.intent).setup();
		// The camera is a private field of BarcodeReaderView, so reflection reads the instance the
		// activity opened. The field name must match the activity's own.
		Field field = BarcodeReaderView.class.getDeclaredField("camera");
		field.setAccessible(true);
		Camera camera = (Camera) field.get(scanner.get());
		Camera.Size size = camera.getParameters().getPreviewSize();
		// The code is a square as large as the shorter preview side. For example, a 640x480
		// preview gives a 480x480 matrix drawn in the top-left corner.
		int side = Math.min(size.width, size.height);
		BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
		// A YUV 4:2:0 frame: a width*height luminance plane followed by half as many chroma bytes.
		// For 640x480 that is 307200 + 153600 = 460800 bytes.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		// 128 is neutral chroma, so the picture is only the grey level written into the luminance
		// plane below.
		Arrays.fill(frame, (byte) 128);
		for (int y = 0; y < size.height; y++) {
			for (int x = 0; x < size.width; x++) {
				// Set modules are black (0) and everything else is white (255), including the part
				// of the frame outside the code's square.
				frame[y * size.width + x] = (byte) (x < side && y < side && code.get(x, y) ? 0 : 255);
			}
		}
		shadowOf(camera).invokePreviewCallback(frame);
		// A code that was read must finish the scanner right away.
		assertTrue(scanner.get().isFinishing());
		scanner.pause();
		// Pausing the finishing activity is where its camera is expected to be released.
		assertTrue(shadowOf(camera).isReleased());
		// Passes the scanner's result code and intent to the page, as onActivityResult would
		// receive them.
		shadowOf(page).receiveResult(request.intent, shadowOf(scanner.get()).getResultCode(), shadowOf(scanner.get()).getResultIntent());
	}

	@Test
	public void scannedUrlLoads() throws Exception {
		scan("http://www.carportal.example/treffen.php?id=42");
		assertEquals("http://www.carportal.example/treffen.php?id=42", WebViewControllerTest.shadowWeb(page).getLastLoadedUrl());
	}

	@Test
	public void codeThatIsNoUrlGivesInvalidBarcode() throws Exception {
		scan("Kaffee und Kuchen");
		assertEquals("Ungültiger Barcode", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertEquals(WebViewControllerTest.FORUM, WebViewControllerTest.shadowWeb(page).getLastLoadedUrl());
	}
}
