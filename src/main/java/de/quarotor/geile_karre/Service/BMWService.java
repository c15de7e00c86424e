/*
 * Performs all network traffic with the server: a GET for event locations, form POSTs for login,
 * logout and event entry, and a multipart POST for image upload. Each request returns the response
 * body or the string "Error". A single static CookieStore carries the session: a login or reload
 * POST captures the client's cookies into it and copies them into a PersistentCookieStore, and
 * later requests attach it. Login and event responses are parsed as XML into LoginElement,
 * ButtonElement and EventElement objects. setContext must be called first, since it supplies the
 * Context used for cookie persistence and the version lookup and creates the GPS helper.
 */
package de.quarotor.geile_karre.Service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Build;
import android.os.StrictMode;
import android.util.Log;
import android.webkit.CookieManager;

import de.quarotor.geile_karre.Daten.PersistentCookieStore;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringBufferInputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

@SuppressLint("NewApi")
public class BMWService {

	// Speichern der Cookies aus dem Request
	private static CookieStore cookieStore;
	// dynamische Strings / Dateien
	public static String MEMBER_ID;
	public static String AUTH;
	public static String TOPIC_ID;
	public static String TSTAMP;
	public static String F_TYPE;
	/**
	 * Sent with every login and logout request; it starts empty, and nothing in this class assigns
	 * it.
	 */
	public static String token = "";
	/**
	 * Coordinates sent at login when set; when null, the login sends 0.0 for both.
	 */
	public static Location location = null;
	public static int buttonWidth = 0;
	/**
	 * Set only by setContext; used for cookie persistence and the package version lookup.
	 */
	private static Context ctx;
	public static String testVar = "test";
	// gps
	private static GPS gps;

	private final static String GET_LOGIN = "http://www.carportal.example/mobile/mobile_login.php";
	private final static String LOGOUT = "http://www.carportal.example/mobile/mobile_logout.php";
	private final static String GET_EVENTS = "http://www.carportal.example/mobile/event_locations.php";
	private final static String EVENT_ENTERED = "http://www.carportal.example/mobile/event_entered.php";

	/**
	 * Any exception while creating GPS is ignored, in which case gps keeps its previous value.
	 */
	public static void setContext(Context mctx) {
		ctx = mctx;
		try {
			gps = new GPS(ctx);
		} catch (Exception e) {}
	}

	/**
	 * The start and stop methods ignore every exception, including the case where setContext never
	 * created gps.
	 */
	public static void startGPS() {
		try {
			gps.startGPS(); // starts gps
		} catch (Exception e) {}
	}

	public static void startNetGPS() {
		try {
			gps.startNetworkGPS();
		} catch (Exception e) {}
	}

	public static void stopGPS() {
		try {
			gps.stopGPS();
		} catch (Exception e) {}
	}

	/**
	 * Unlike the start and stop methods, this and setEvents let exceptions propagate, so gps must
	 * already exist.
	 */
	public static void clearEvents() {
		gps.removeEvents();
	}

	public static void setEvents() {
		gps.setEvents();
	}

	/**
	 * The store must be non-null because its cookies are read at once; each cookie is only logged
	 * with its name, domain and expiry.
	 */
	public static void setCookieStore(CookieStore mcookieStore) {
		cookieStore = mcookieStore;
		List<Cookie> cookies = cookieStore.getCookies();
		if (cookies != null) {
			for (Cookie cookie : cookies) {
				String cs = cookie.getName() + "; "
						+ "domain=" + cookie.getDomain() + "; " + "expires="
						+ cookie.getExpiryDate();
				Log.i("SETCOOKIESTORE", cs);
			}
		}
	}

	public static CookieStore getCookieStore() {
		return cookieStore;
	}

	/**
	 * Returns the 32-byte SHA-256 digest of the password's bytes in the platform default charset.
	 */
	public byte[] getHash(String password) {
		MessageDigest digest = null;
		try {
			digest = MessageDigest.getInstance("SHA-256");
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		}
		digest.reset();
		return digest.digest(password.getBytes());
	}

	/**
	 * Formats the bytes as one unsigned number in upper-case hex, zero-padded to two digits per
	 * byte: {0x00, 0x0F} gives BigInteger 15 and format %04X, so "000F".
	 */
	static String bin2hex(byte[] data) {
		return String.format("%0" + (data.length * 2) + "X", new BigInteger(1,
				data));
	}

	/**
	 * Lower-case hex with two digits per byte: 0x05 gives "5", which is padded to "05", and byte
	 * -1 is masked to 0xFF and gives "ff".
	 */
	private static String bytesToHexString(byte[] bytes) {

		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < bytes.length; i++) {
			String hex = Integer.toHexString(0xFF & bytes[i]);
			if (hex.length() == 1) {
				sb.append('0');
			}
			sb.append(hex);
		}

		return sb.toString();
	}

	/**
	 * GET with the shared cookies; the body is decoded as ISO-8859-1 and each line gets a trailing
	 * newline. Any failure returns the string "Error", which callers then fail to parse as XML.
	 */
	private static String request(String url) {
		Log.i("request", "Request URL: " + url);
		String result = "Error";
		try {

			DefaultHttpClient httpClient = new DefaultHttpClient();
			try {
				// Attaching the stored cookies sends the logged-in session with this request.
				httpClient.setCookieStore(cookieStore);
			} catch (Exception ex) {
			}
			HttpGet httpGet = new HttpGet(url);

			HttpResponse response = httpClient.execute(httpGet);

			InputStream in = response.getEntity().getContent(); // Get the data
																// in the
																// entity

			BufferedReader reader = new BufferedReader(new InputStreamReader(
					in, "ISO-8859-1"));

			StringBuilder str = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				str.append(line + "\n");
			}
			in.close();

			result = str.toString();

		} catch (Exception ex) {
		}
		return result;
	}

	/**
	 * Encodes the UTF-8 bytes of value: a space becomes '+', unreserved characters pass through,
	 * and others become '%' plus upper-case hex, so '/' (0x2F) gives "%2F".
	 */
	private static String urlEncode(String value) {
		byte[] utf;
		StringBuffer buf = new StringBuffer();
		try {
			utf = value.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			utf = value.getBytes();
		}
		for (int i = 0; i < utf.length; i++) {
			char b = (char) utf[i];
			if (b == ' ') {
				buf.append('+');
			} else if (isRFC3986Unreserved(b)) {
				buf.append(b);
			} else {
				buf.append('%');
				buf.append(Integer.toHexString(b).toUpperCase());
			}
		}
		return buf.toString();
	}

	private static boolean isRFC3986Unreserved(char b) {
		return (b >= 'A' && b <= 'Z') || (b >= 'a' && b <= 'z')
				|| Character.isDigit(b) || ".-~_".indexOf(b) >= 0;
	}

	/**
	 * Encodes to UTF-8 and decodes the bytes back into a new String; any exception, such as from
	 * null input, leaves the result null.
	 */
	public static String convertName(String test) {

		String input = null;
		try {
			byte[] testBytes = test.getBytes("UTF-8");
			input = new String(testBytes, "UTF-8");

		} catch (Exception ex) {
		}
		return input;

	}

	/**
	 * Form POST whose type decides cookie handling: "logout" and "reload" send the stored cookies,
	 * while "login" and "reload" replace the stored cookies with the client's afterwards and copy
	 * them into PersistentCookieStore. Any other type does neither. Returns the body, or "Error"
	 * on any failure.
	 */
	private static String postrequest(String url,
			List<NameValuePair> nameValuePairs, String type) {

		// Lifts the StrictMode limits so the network call may run on the calling thread; where
		// StrictMode does not exist, the NoClassDefFoundError is caught and the request proceeds.
		try {
			// only for gingerbread and newer versions
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		} catch (Exception e) {
			// Problem auf Android 2.2
		} catch (NoClassDefFoundError e) {
			// Problem auf Android 2.2
		}

		Log.i("request", "Request URL: " + url);
		String result = "Error";
		try {

			DefaultHttpClient httpClient = new DefaultHttpClient();

			// For "login" the new client starts with no cookies, so an earlier session is not
			// sent.
			if (type.equals("logout") || type.equals("reload")) {
				Log.i("Cookies", "Set Cookiestore");
				try {

					httpClient.setCookieStore(cookieStore);
				} catch (Exception ex) {
				}
			}

			HttpPost httpPost = new HttpPost(url);
			UrlEncodedFormEntity form = new UrlEncodedFormEntity(nameValuePairs);
			httpPost.setEntity(form);
			HttpResponse response = httpClient.execute(httpPost);

			if (type.equals("login") || type.equals("reload")) {
				// Taking the client's store after execute captures the cookies set by this
				// response; ctx must already be set for the persistent copy.
				cookieStore = httpClient.getCookieStore();
				List<Cookie> cookies = httpClient.getCookieStore().getCookies();
				Log.i("Cookies", "Beginn Sync");
				if (cookies != null) {
					PersistentCookieStore pcs = new PersistentCookieStore(ctx);
					for (Cookie cookie : cookies) {
						pcs.addCookie(cookie);
					}

				}
				Log.i("Cookies", "Ende Sync");
			}

			InputStream in = response.getEntity().getContent(); // Get the data
																// in the
																// entity

			BufferedReader reader = new BufferedReader(new InputStreamReader(
					in, "ISO-8859-1"));

			StringBuilder str = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				str.append(line + "\n");
			}
			in.close();

			result = str.toString();

		} catch (Exception ex) {
			result = "Error";
			ex.printStackTrace();
		}
		return result;
	}

	/**
	 * Multipart POST that always sends the stored cookies; the body is only logged, and the result
	 * is "OK" on success or "Error" on any failure.
	 */
	private static String postrequest(String url, MultipartEntity reqEntity) {

		try {

			// only for gingerbread and newer versions
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		} catch (Exception e) {
			// Problem auf Android 2.2
		} catch (NoClassDefFoundError e) {
			// Problem auf Android 2.2
		}

		Log.i("request", "Request URL: " + url);
		String result = "Error";
		try {

			DefaultHttpClient httpClient = new DefaultHttpClient();
			try {
				httpClient.setCookieStore(cookieStore);
			} catch (Exception ex) {
			}
			HttpPost httpPost = new HttpPost(url);

			httpPost.setEntity(reqEntity);

			HttpResponse response = httpClient.execute(httpPost);

			InputStream in = response.getEntity().getContent(); // Get the data
																// in the
																// entity

			BufferedReader reader = new BufferedReader(new InputStreamReader(
					in, "ISO-8859-1"));

			StringBuilder str = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				str.append(line + "\n");
			}
			in.close();

			Log.i("RESULT", str.toString());
			result = "OK";

		} catch (Exception ex) {
			result = "Error";
			ex.printStackTrace();
		}
		return result;
	}

	/**
	 * The parameters hide the static fields of the same names, so only the passed values go into
	 * the query string, appended without encoding.
	 */
	public void uploadPicture(Bitmap bmp, String TOPIC_ID, String F_TYPE,
			String MEMBER_ID, String AUTH, String TSTAMP, int reload) {
		// Requests a garbage collection before the bitmap is compressed into a second in-memory
		// copy.
		System.gc();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// JPEG at quality 85; the resulting byte count is sent as SourceSize_0.
		bmp.compress(Bitmap.CompressFormat.JPEG, 85, bos);
		byte[] data = bos.toByteArray();
		ByteArrayBody bab = new ByteArrayBody(data, "image.jpg");

		MultipartEntity reqEntity = new MultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE);

		reqEntity.addPart("File0_0", bab);
		StringBody sb;
		StringBody sb1;

		try {
			sb = new StringBody("image.jpg", "text/plain", Charset.forName("UTF8"));
			reqEntity.addPart("SourceName_0", sb);
			sb1 = new StringBody("" + data.length, "text/plain", Charset.forName("UTF8"));
			reqEntity.addPart("SourceSize_0", sb1);

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		String resultString = postrequest("http://img.carportal.example/upload/uploadengine.asp?MEMBER_ID="
				+ MEMBER_ID
				+ "&TOPIC_ID="
				+ TOPIC_ID
				+ "&F_TYPE="
				+ F_TYPE + "&F_DATE=" + TSTAMP + "&AUTH=" + AUTH + "&appRestarted="+reload, reqEntity);

		Log.i("UPLOAD Picture RESULT", resultString);
	}// upload picture

	/**
	 * Posts the token, then clears both the in-memory and the persistent cookies whatever the
	 * server answered, and always returns true.
	 */
	public Boolean logout() {

		Log.i("LOGOUT Token", token);
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
		nameValuePairs.add(new BasicNameValuePair("token", token));
		nameValuePairs.add(new BasicNameValuePair("device", "2"));
		nameValuePairs.add(new BasicNameValuePair("Method_Type", "logout"));

		postrequest(LOGOUT, nameValuePairs, "logout");

		PersistentCookieStore pcs = new PersistentCookieStore(ctx);

		cookieStore.clear();
		pcs.clear();
		return true;
	}

	/**
	 * An empty user and password make getLogin use the "reload" type, which resends and re-saves
	 * the stored cookies.
	 */
	public LoginElement reloadLogin(boolean removeCookies) {
		if(removeCookies)
		{
		CookieManager.getInstance().removeSessionCookie();
		CookieManager.getInstance().removeExpiredCookie();
		}
		return getLogin("", "");
	}

	public LoginElement getLogin(String user, String passwort) {
		Log.i("WTF", "Was soll der Mist");

		Log.i("LOGIN TOKEN", "" + token);

		String deviceInfo = "";
		try {
			deviceInfo += "OS Version: " + System.getProperty("os.version") + "("
					+ Build.VERSION.INCREMENTAL + ")";
			deviceInfo += " OS API Level: " + Build.VERSION.SDK;
			deviceInfo += " Device: " + Build.DEVICE;
			deviceInfo += " Model : " + Build.MODEL + " ("
					+ Build.PRODUCT + ")";
		} catch (Exception ex) {
			deviceInfo += "kann Geräteinformationen nicht lesen";
		}
		Log.i("Gerät", deviceInfo);
		// This value is kept when the package lookup fails.
		String versionName = "1.0";

		try {
			versionName = ctx.getPackageManager().getPackageInfo(
					ctx.getPackageName(), 0).versionName;

			Log.i("VERSION", versionName);
		} catch (Exception e) {

			e.printStackTrace();
		}

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(6);
		nameValuePairs
				.add(new BasicNameValuePair("Name", user.replace("€", "*Euro*")));
		nameValuePairs.add(new BasicNameValuePair("Password", passwort.replace("€",
				"*Euro*")));

		nameValuePairs.add(new BasicNameValuePair("token", token));
		nameValuePairs.add(new BasicNameValuePair("device", "2"));
		nameValuePairs.add(new BasicNameValuePair("deviceInfo", deviceInfo));
		nameValuePairs.add(new BasicNameValuePair("SavePassword", "true"));
		nameValuePairs.add(new BasicNameValuePair("mobileAppLogin", "1"));
		nameValuePairs.add(new BasicNameValuePair("AppVersion", versionName));
		if (location != null) {
			nameValuePairs.add(new BasicNameValuePair("longitude", ""
					+ location.getLongitude()));
			nameValuePairs.add(new BasicNameValuePair("latitude", ""
					+ location.getLatitude()));
		} else {
			nameValuePairs.add(new BasicNameValuePair("longitude", "0.0"));
			nameValuePairs.add(new BasicNameValuePair("latitude", "0.0"));
		}
		nameValuePairs.add(new BasicNameValuePair("GPS", "1"));
		String type = "login";
		// Only both fields empty selects reload; an empty user with a password is still a login.
		if (user.equals("") && passwort.equals(""))
			type = "reload";

		String serverResponse = postrequest(GET_LOGIN, nameValuePairs, type);

		// Every & is escaped so that a raw ampersand in the response does not stop the XML parser.
		String xml = serverResponse.replace("&", "&amp;");

		// A failed request returns "Error", which is not XML, so the result is then null.
		return processLoginElementResponse(xml);
	}

	/**
	 * Verarbeitet die XML Daten vom Server
	 * 
	 * @param xml
	 *            String mit XML Daten
	 * @return LoginElement, bei einem Fehler null
	 */
	private LoginElement processLoginElementResponse(String xml) {

		LoginElement resultElement = null;
		try {
			// parse XML
			DocumentBuilder xmldoc = DocumentBuilderFactory.newInstance()
					.newDocumentBuilder();
			Document doc = xmldoc.parse(new StringBufferInputStream(xml));
			Element ele = doc.getDocumentElement();

			resultElement = new LoginElement();

			// Each status element, found at any depth in document order, is passed in turn to the
			// same LoginElement.
			NodeList nodeList = ele.getElementsByTagName("status");
			if (nodeList != null && nodeList.getLength() >= 1) {

				for (int i = 0; i < nodeList.getLength(); i++) {
					Element em = (Element) nodeList.item(i);

					resultElement.deserialize(em);

					Log.i("xml", "" + resultElement.getUserID() + " - "
							+ resultElement.getLoginError() + " - "
							+ resultElement.getTokenError());
				}
			}
			// setButtons is called only when at least one button exists, so a response without
			// buttons leaves them unset.
			NodeList nodeButtonList = ele.getElementsByTagName("button");
			if (nodeButtonList != null && nodeButtonList.getLength() >= 1) {

				ArrayList<ButtonElement> buttons = new ArrayList<ButtonElement>();

				for (int i = 0; i < nodeButtonList.getLength(); i++) {
					Element em = (Element) nodeButtonList.item(i);

					ButtonElement button = new ButtonElement();
					button.deserialize(em);
					buttons.add(button);

				}
				resultElement.setButtons(buttons);
			}
		} catch (Exception e) {
			// handle Exception
			Log.i("xml", e.getClass().getName()); // get Name of Error
			e.printStackTrace();

			Log.i("xml", "Ein Fehler ist aufgetreten");
			// Null reports any parse failure to the caller of getLogin.
			resultElement = null;
		}

		return resultElement;
	}

	public ArrayList<EventElement> getEvents() {
		String xml;
		// Sent without a form body; a failed request yields "Error" and therefore an empty list.
		String serverResponse = request(GET_EVENTS);

		xml = serverResponse.replace("&", "&amp;");
		return processEventElementResponse(xml);
	}

	/**
	 * Verarbeitet die XML Daten vom Server
	 * 
	 * @param xml
	 *            String mit XML Daten
	 * @return Liste der Events, bei einem Fehler leer
	 */
	private ArrayList<EventElement> processEventElementResponse(String xml) {

		ArrayList<EventElement> list;
		try {
			// parse XML
			DocumentBuilder xmldoc = DocumentBuilderFactory.newInstance()
					.newDocumentBuilder();
			Document doc = xmldoc.parse(new StringBufferInputStream(xml));
			Element ele = doc.getDocumentElement();

			list = new ArrayList<EventElement>();

			NodeList nodeList = ele.getElementsByTagName("event");
			if (nodeList != null && nodeList.getLength() >= 1) {
				for (int i = 0; i < nodeList.getLength(); i++) {
					Element em = (Element) nodeList.item(i);

					EventElement resultElement = new EventElement();
					// A missing or non-numeric coordinate throws here, and the catch below then
					// drops every event, not just this one.
					resultElement.deserialize(em);

					list.add(resultElement);
				}
			}
		} catch (Exception e) {
			// handle Exception
			list = new ArrayList<EventElement>();
		}

		return list;
	}

	/**
	 * Uses the "reload" type so the session cookies are sent and then re-saved; the response is
	 * ignored.
	 */
	public void sendEventEntered(String eventId, String out) {

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(6);
		
		nameValuePairs.add(new BasicNameValuePair("eventID", eventId));
		nameValuePairs.add(new BasicNameValuePair("out", out));
		
		postrequest(EVENT_ENTERED, nameValuePairs, "reload");

	}
}
