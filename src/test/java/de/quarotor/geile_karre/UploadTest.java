/*
 * Checks how WebViewController uploads pictures for the portal's upload link. Choosing the camera
 * or the gallery starts request 4 or 5. The chosen JPEG is then turned by its orientation, scaled
 * and posted to uploadengine.asp with the link's query fields, and a cancelled camera sends
 * nothing. MediaStoreProvider, registered under the "media" authority, answers the gallery and
 * orientation queries. The size rules of resizeBMP and calculateInSampleSize are also checked on
 * their own. Native graphics mode is used so that compressing, decoding and scaling bitmaps work
 * on real pixels.
 */
package de.quarotor.geile_karre;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UploadTest {

	/**
	 * MEMBER_ID, TOPIC_ID, F_TYPE and AUTH from this link are expected back as fields of the
	 * upload request.
	 */
	static final String UPLOAD_LINK = "http://img.carportal.example/upload/pop_upload.asp?MEMBER_ID=4711&TOPIC_ID=99&F_TYPE=1&AUTH=abc";

	/** The phone's media store, as far as the gallery's picked picture goes. */
	public static class MediaStoreProvider extends ContentProvider {
		/**
		 * The gallery picture's file, set by the test before it delivers the gallery result. It is
		 * static because Robolectric creates the provider instance itself.
		 */
		static String path;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The cursor's columns come from the caller's projection, and only projection[0] is
			// filled, so a query is expected to ask for one column.
			MatrixCursor cursor = new MatrixCursor(projection);
			if (selection == null) { // the picked picture; the store holds no new photo of the camera
				// If the column asked for is ORIENTATION the row holds 90; otherwise it holds the
				// picture's path. A query with a selection gets an empty cursor.
				cursor.addRow(new Object[] {projection[0].equals(MediaStore.Images.ImageColumns.ORIENTATION) ? (Object) 90 : path});
			}
			return cursor;
		}

		/** The scan of the camera's file, which starting the camera asks for, gives back the file. */
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle scanned = new Bundle();
			// arg is taken as a file path and handed back as a file Uri under EXTRA_STREAM.
			scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return scanned;
		}

		public boolean onCreate() {
			return true;
		}

		public String getType(Uri uri) {
			return "image/jpeg";
		}

		/**
		 * Writes change nothing: insert gives null, and delete and update report 0 rows.
		 */
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private WebViewController page;

	@Before
	public void setUp() throws Exception {
		PortalSupport.start();
		page = WebViewControllerTest.open(WebViewControllerTest.FORUM);
	}

	private static void writeJpeg(String path, int width, int height, int exifOrientation) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// The picture is one solid colour, so only its size and its EXIF orientation matter.
		bitmap.eraseColor(0xFF3366CC);
		try (FileOutputStream out = new FileOutputStream(path)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// The orientation tag is added to the finished file afterwards, because the compressed
		// JPEG carries none.
		ExifInterface exif = new ExifInterface(path);
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(exifOrientation));
		exif.saveAttributes();
	}

	/** Follows the upload link and picks the menu item; gives the request that it starts. */
	private ShadowActivity.IntentForResult choose(String item) {
		WebViewControllerTest.shadowWeb(page).getWebViewClient().shouldOverrideUrlLoading(WebViewControllerTest.webView(page), UPLOAD_LINK);
		// The item gets only a title, so the page has to tell the menu choices apart by title.
		page.onContextItemSelected(new RoboMenuItem().setTitle(item));
		return shadowOf(page).getNextStartedActivityForResult();
	}

	private static Bitmap uploaded(int mark) throws Exception {
		String line = PortalSupport.logged(mark, "uploadengine.asp", "MEMBER_ID=4711", "TOPIC_ID=99", "F_TYPE=1", "AUTH=abc");
		assertNotNull(line);
		// The log line ends with the field map's toString, so the stored file's path is cut out
		// between "file=" and the next comma.
		String file = line.replaceAll(".*file=([^,]*),.*", "$1");
		return BitmapFactory.decodeFile(file);
	}

	@Test
	public void cameraAndGalleryPicturesAreTurnedScaledAndUploaded() throws Exception {
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		ShadowActivity.IntentForResult camera = choose("Bild aufnehmen");
		assertEquals(4, camera.requestCode);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The camera request names the file the photo should be written to. The test writes its
		// own JPEG there in the camera's place.
		String path = ((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
		writeJpeg(path, 1600, 1200, ExifInterface.ORIENTATION_ROTATE_90);
		int mark = PortalSupport.mark();
		shadowOf(page).receiveResult(camera.intent, Activity.RESULT_OK, null);
		Bitmap stored = uploaded(mark);
		// EXIF rotate-90 turns 1600x1200 into 1200x1600 portrait. Fitting that to 700 wide gives
		// 700x933, since 1600*700/1200 = 933.3 is cut down.
		assertEquals(700, stored.getWidth());
		assertEquals(933, stored.getHeight());

		MediaStoreProvider.path = new File(path).getParent() + "/galerie.jpg";
		writeJpeg(MediaStoreProvider.path, 2000, 1000, ExifInterface.ORIENTATION_NORMAL);
		ShadowActivity.IntentForResult gallery = choose("aus Gallerie wählen");
		assertEquals(5, gallery.requestCode);
		mark = PortalSupport.mark();
		shadowOf(page).receiveResult(gallery.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		stored = uploaded(mark);
		// The file's EXIF says normal, yet 500x1000 is expected. The 90 from the media store's
		// ORIENTATION column turns 2000x1000 into 1000x2000, and fitting that to a height of 1000
		// gives 500x1000.
		assertEquals(500, stored.getWidth());
		assertEquals(1000, stored.getHeight());

		choose("Bild aufnehmen");
		mark = PortalSupport.mark();
		// A new camera choice that ends in RESULT_CANCELED must send no request and leave the
		// forum page loaded.
		shadowOf(page).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
		assertEquals(0, PortalSupport.logSince(mark).size());
		assertEquals(WebViewControllerTest.FORUM, WebViewControllerTest.shadowWeb(page).getLastLoadedUrl());
	}

	private Bitmap resize(Bitmap bmp) throws Exception {
		// resizeBMP is private, so it is reached by reflection, and renaming it breaks this test.
		Method resizeBMP = WebViewController.class.getDeclaredMethod("resizeBMP", Bitmap.class);
		resizeBMP.setAccessible(true);
		return (Bitmap) resizeBMP.invoke(page, bmp);
	}

	private static int sampleSize(int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.outWidth = width;
		options.outHeight = height;
		// Asks for at most 1000x700, with 0 as the last argument.
		return WebViewController.calculateInSampleSize(options, 1000, 700, 0);
	}

	@Test
	public void sizeRulesForPortraitLandscapeAndSmallPictures() throws Exception {
		// Each row holds input width and height, then the expected width and height. Portrait
		// pictures fit 700x1000 and landscape ones 1000x700. For example, 600x1600 becomes
		// 375x1000, since 600*1000/1600 = 375.
		int[][] resized = {{1200, 1600, 700, 933}, {600, 1600, 375, 1000}, {1600, 1200, 933, 700}, {2000, 1000, 1000, 500}};
		for (int[] sizes : resized) {
			Bitmap bmp = resize(Bitmap.createBitmap(sizes[0], sizes[1], Bitmap.Config.ARGB_8888));
			assertEquals(sizes[2], bmp.getWidth());
			assertEquals(sizes[3], bmp.getHeight());
		}
		Bitmap small = Bitmap.createBitmap(900, 600, Bitmap.Config.ARGB_8888);
		// 900x600 already fits within 1000x700, so the very same Bitmap object comes back
		// unscaled.
		assertSame(small, resize(small));

		// Both orientations of 4000x3000 give 4, so the result does not depend on which side is
		// longer. 2100x1000 and 3500x2450 give 2, and 800x600 gives 1.
		assertEquals(4, sampleSize(4000, 3000));
		assertEquals(4, sampleSize(3000, 4000));
		assertEquals(2, sampleSize(2100, 1000));
		assertEquals(2, sampleSize(3500, 2450));
		assertEquals(1, sampleSize(800, 600));
	}
}
