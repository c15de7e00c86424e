/*
 * Hosts a pull-to-refresh web view that opens the page URL passed in the launching intent, gives
 * it the same session as the service's HTTP requests by copying the service's cookies into the
 * WebView cookie manager, and shows message and subscription badges from the current login
 * element. A broadcast receiver, registered in onResume and unregistered in onPause, calls
 * reload(), which logs in again on a background thread and hands the result to updateGUI on the UI
 * thread. Upload links go through uploadPicture, which puts the link's query parameters into
 * static service fields and opens a camera-or-gallery context menu. onActivityResult then decodes,
 * samples, rotates and downsizes the image before uploading it. Request codes link the flows: 3 is
 * the scanner, 4 the camera, 5 the gallery and 88 the web file chooser.
 */
package de.quarotor.geile_karre;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;

import de.quarotor.geile_karre.Daten.BMWAccount;
import de.quarotor.geile_karre.Daten.PersistentCookieStore;
import de.quarotor.geile_karre.Service.BMWService;
import de.quarotor.geile_karre.Service.LoginElement;
import de.quarotor.geile_karre.Service.NetworkConnection;
import de.quarotor.geile_karre.barcode.BarcodeReaderView;
import de.quarotor.geile_karre.webclient.MyWebChromeClient;
import de.quarotor.geile_karre.webclient.MyWebClient;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;

public class WebViewController extends Activity implements View.OnClickListener {
	
	private WebView webView;
	private String url;
	/**
	 * Set through setmUploadMessage. onActivityResult answers it once for request code 88, with
	 * the picked Uri or null, and then clears it.
	 */
	private ValueCallback<Uri> mUploadMessage;
	/**
	 * True only when the loaded URL is the help page. It stops updateGUI from closing the activity
	 * for a user who is not logged in.
	 */
	private boolean isHelp = false;
	PullToRefreshWebView mPullRefreshWebView;
	private LoginElement loginElement;
	TextView txtPNCount,txtAboCount;
	private BroadcastReceiver mReceiver;
	/**
	 * Set to 1 when the activity is rebuilt from saved state and reset to 0 when the camera is
	 * launched. It is passed as the last argument of the upload call.
	 */
	private int reload = 0;
	/**
	 * Milliseconds taken just before the camera starts. getOrientation turns it into seconds minus
	 * one to limit its media query to newer rows; 0 means no capture happened.
	 */
	private long captureTime;
	private List<Cookie> cookies;
	/**
	 * Static, so the dialog and its guard flag are shared by every instance. dialogRunning keeps
	 * showLadescreen from opening a second dialog until removeLadescreen clears it.
	 */
	private static ProgressDialog progressDialog;
	private static boolean dialogRunning = false;
	static boolean flag = true;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		// Only on recreation: restore the session fields that onSaveInstanceState wrote, give the
		// service a context and a persistent cookie store, then log in again on this thread. Any
		// failure is ignored, so the page still loads.
		if(savedInstanceState!=null)
		{
			BMWService.AUTH = savedInstanceState.getString("AUTH");
			BMWService.F_TYPE = savedInstanceState.getString("F_TYPE");
			BMWService.MEMBER_ID = savedInstanceState.getString("MEMBER_ID");
			BMWService.TOPIC_ID = savedInstanceState.getString("TOPIC_ID");
			BMWService.TSTAMP = savedInstanceState.getString("TSTAMP");
			BMWService.token = savedInstanceState.getString("token");
			
			BMWService.setContext(this);	
			PersistentCookieStore pcs = new PersistentCookieStore(this);
			BMWService.setCookieStore(pcs);
			reload = 1;
			try
			{
				new BMWService().reloadLogin(false);	
			}
			catch(Exception e)
			{
				
			}
		}
		setContentView(R.layout.webviewcontroller);
	
		
		// Precondition: the intent must carry extras with a "url" string. Otherwise getExtras() or
		// the equals check below throws.
		url = getIntent().getExtras().getString("url");
		
		mPullRefreshWebView= (PullToRefreshWebView)findViewById(R.id.webView);
	
		webView = mPullRefreshWebView.getRefreshableView();
		// Only pull-down is enabled. The refresh indicator stays visible until onRefreshComplete
		// is called.
		mPullRefreshWebView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
		webView.setWebViewClient(new MyWebClient(this));
		webView.setWebChromeClient(new MyWebChromeClient(this));
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setBuiltInZoomControls(true);
		CookieManager.getInstance().setAcceptCookie(true);
		
		
		// Each stored cookie is written as "name=value; domain=d" under its own domain, and sync
		// then flushes them, so the pages run in the service's session. Any exception, such as a
		// null store, is swallowed and the page loads without these cookies.
		try
		{
			CookieStore cookieStore = BMWService.getCookieStore();
			
			
			if(cookieStore.getCookies().size()>0)
			{
				for(int i = 0; i<cookieStore.getCookies().size(); i++)
				{
					String cookieString = cookieStore.getCookies().get(i).getName() + "=" + cookieStore.getCookies().get(i).getValue() + "; domain=" + cookieStore.getCookies().get(i).getDomain();
					Log.i("COOKIE",cookieStore.getCookies().get(i).getName() + "; domain=" + cookieStore.getCookies().get(i).getDomain());
					CookieManager.getInstance().setCookie(cookieStore.getCookies().get(i).getDomain(), cookieString);
				}
			}
			
			CookieSyncManager.getInstance().sync();
		}
		catch(Exception e)
		{
			
		}
		
		
		// An exact string match. Any other URL, including the same page with extra parameters,
		// leaves isHelp false.
		if(url.equals("http://www.carportal.example/mobile/mobile_help.php"))
			isHelp = true;
		
		// The saved login has to be loaded before updateBadges, which reads loginElement.
		BMWAccount.loadLogin(this);
		loginElement = BMWAccount.getLogin();
		txtPNCount = (TextView)findViewById(R.id.txtPNCount);
		txtAboCount = (TextView)findViewById(R.id.txtAboCount);
		updateBadges();
	
		Log.i("Lade URL","url:" + url);
		
		
		webView.loadUrl(url);
		
		Button btnVor = (Button)findViewById(R.id.btnVor);
		btnVor.setOnClickListener(this);
		Button btnZurueck = (Button)findViewById(R.id.btnZurueck);
		btnZurueck.setOnClickListener(this);
		
		RelativeLayout layoutPNCount = (RelativeLayout)findViewById(R.id.layoutPNCount);
		layoutPNCount.setOnClickListener(this);
		RelativeLayout layoutAboCount = (RelativeLayout)findViewById(R.id.layoutAboCount);
		layoutAboCount.setOnClickListener(this);
	
		// Created here but only registered in onResume. Each broadcast of the reload action starts
		// a background login refresh.
		mReceiver = new BroadcastReceiver() 
        {

		    @Override
		    public void onReceive(Context context, Intent intent) {
		
		        Log.i("INTENT","CATCHED!!!");
		        reload(); 
		    }
        };	
	
	}
	
	//speichert die WIchtigsten Daten für reconnekt
	@Override
	public void onSaveInstanceState(Bundle outState)  
	{
		super.onSaveInstanceState(outState);
		// These keys must match the ones read back in onCreate, or the restored session fields
		// become null.
		outState.putString("AUTH", BMWService.AUTH);
		outState.putString("F_TYPE", BMWService.F_TYPE);
		outState.putString("MEMBER_ID", BMWService.MEMBER_ID);
		outState.putString("TOPIC_ID", BMWService.TOPIC_ID);
		outState.putString("TSTAMP", BMWService.TSTAMP);
		outState.putString("token", BMWService.token);
	}
	
	public void showCookies()
	{
		// Debug helper that shows, in a long toast, the cookie string the WebView holds for one
		// fixed host.
		Toast toast = Toast.makeText(this, "Cookie : " + CookieManager.getInstance().getCookie("www.tuningforum.example"), Toast.LENGTH_LONG);
		toast.show();

	}
	
	public void updateGUI(LoginElement element)  
	{
		// Runs on the UI thread after reload. The cookies are pushed again because the login may
		// have renewed the session.
		Log.i("WEBVIEW", "UPDATEGUI BEGINN");
		
		try
		{
			CookieStore cookieStore = BMWService.getCookieStore();
			CookieManager.getInstance().setAcceptCookie(true);
			if(cookieStore.getCookies().size()>0)
			{
			
				for(int i = 0; i<cookieStore.getCookies().size(); i++)
				{
					String cookieString = cookieStore.getCookies().get(i).getName() + "=" + cookieStore.getCookies().get(i).getValue() + "; domain=" + cookieStore.getCookies().get(i).getDomain();
					Log.i("COOKIE",cookieStore.getCookies().get(i).getName() + "; domain=" + cookieStore.getCookies().get(i).getDomain());
					CookieManager.getInstance().setCookie(cookieStore.getCookies().get(i).getDomain(), cookieString);
				}
			}
			
			CookieSyncManager.getInstance().sync();
		}
		catch(Exception e)
		{
			
		}
		
		// A null element changes nothing. A logged-out element closes the activity unless it shows
		// the help page. Otherwise the element replaces loginElement and drives GPS and badges.
		if(element != null && !element.isLoggedIn() && !isHelp)
		{
			finish();
		}
		else
		{
			if(element != null)
			{
				loginElement = element;
				// The GPS flag "1" takes priority over the network flag; if neither is "1",
				// location updates stop. Both getters must return non-null strings.
				if(element.getGPS().equals("1"))
					BMWService.startGPS();
				else if(element.getNetGPS().equals("1"))
					BMWService.startNetGPS();
				else BMWService.stopGPS();
				updateBadges();
			}
		}
		
		Log.i("WEBVIEW", "UPDATEGUI ENDE");
	}
	
	public void reload()  
	{

		Log.i("WebView","Reloading");
		
		// The worker thread named "Load" does nothing when offline. It runs the login off the UI
		// thread and posts updateGUI back with runOnUiThread, because updateGUI touches views. Any
		// exception drops the result and leaves the screen unchanged.
		final Activity controller  = this;
		Thread thread = new Thread(null, new Runnable() {

			public void run() {
				if (NetworkConnection.connected(controller)) {
					BMWService service = new BMWService();
					try
					{
						final LoginElement element = service.reloadLogin(false);
						controller.runOnUiThread(new Runnable() {
					          public void run() {
					        	  updateGUI(element);
					          }
					      });

					}
					catch(Exception e)
					{
						
					}
				
				}
			}
		},"Load");
		
		thread.start();
	}

	public void reloadNeu()  
	{

		Log.i("WebView","Reloading");
		
		// Same steps as reload: a background login when online, then updateGUI on the UI thread,
		// with exceptions discarded.
		final Activity controller  = this;
		Thread thread = new Thread(null, new Runnable() {

			public void run() {
				if (NetworkConnection.connected(controller)) {
					BMWService service = new BMWService();
					try
					{
						final LoginElement element = service.reloadLogin(false);
						controller.runOnUiThread(new Runnable() {
					          public void run() {
					        	  updateGUI(element);
					          }
					      });

					}
					catch(Exception e)
					{
						
					}
				
				}
			}
		},"Load");
		
		thread.start();
		
	}
	
	//Setzt die Zahlen von PN's und ABO's auf dem Button
	private void updateBadges() 
	{
		// A null element, an empty count or zero shows the plain icon with no text. A non-numeric
		// count makes parseInt throw. For counts, "5" gives right margin 8 and text size 12, "42"
		// gives margin 7 and the wider badge, and "150" gives margin 5, size 10 and also the wider
		// badge, since it passes the >9 test too.
		Resources res = getResources();
		//PN
		if(loginElement!=null && !loginElement.getPNCount().equals("") && Integer.parseInt(loginElement.getPNCount())>0)
		{
			RelativeLayout.LayoutParams llp = (RelativeLayout.LayoutParams)txtPNCount.getLayoutParams();

			llp.setMargins(0, 3, 8, 0);
			
			int id = R.drawable.brief_badge;
			txtPNCount.setTextSize(12);
			
			if(Integer.parseInt(loginElement.getPNCount())>9)
			{
				llp.setMargins(0, 3, 7, 0);
				id = R.drawable.brief_badgeg;

			}
			
			if(Integer.parseInt(loginElement.getPNCount())>99)
			{
				llp.setMargins(0, 3, 5, 0);
				txtPNCount.setTextSize(10);
			}

			Drawable brief = res.getDrawable(id);
			RelativeLayout layoutBrief = (RelativeLayout)findViewById(R.id.layoutPNCount);
			layoutBrief.setBackgroundDrawable(brief);
			txtPNCount.setText(loginElement.getPNCount());
		}
		else
		{
			Drawable brief = res.getDrawable(R.drawable.brief);
			RelativeLayout layoutBrief = (RelativeLayout)findViewById(R.id.layoutPNCount);
			layoutBrief.setBackgroundDrawable(brief);
			txtPNCount.setText("");
		}
		
		//ABO
		if(loginElement!=null && !loginElement.getAboCount().equals("") && Integer.parseInt(loginElement.getAboCount())>0)
		{
			RelativeLayout.LayoutParams llp = (RelativeLayout.LayoutParams)txtAboCount.getLayoutParams();

			llp.setMargins(0, 3, 9, 0);
			
			int id = R.drawable.rss_badge;
			txtAboCount.setTextSize(12);
			
			if(Integer.parseInt(loginElement.getAboCount())>9)
			{
				llp.setMargins(0, 3, 6, 0);
				id = R.drawable.rss_badgeg;

			}
			
			if(Integer.parseInt(loginElement.getAboCount())>99)
			{
				llp.setMargins(0, 3, 4, 0);
				txtAboCount.setTextSize(10);
			}

			Drawable rss = res.getDrawable(id);
			RelativeLayout layoutRSS = (RelativeLayout)findViewById(R.id.layoutAboCount);
			layoutRSS.setBackgroundDrawable(rss);
			txtAboCount.setText(loginElement.getAboCount());
		}
		else
		{
			Drawable rss = res.getDrawable(R.drawable.rss);
			RelativeLayout layoutRSS = (RelativeLayout)findViewById(R.id.layoutAboCount);
			layoutRSS.setBackgroundDrawable(rss);
			txtAboCount.setText("");
		}
	}
	
	public void backHome(View view) {
		finish();
	}

	@Override
	protected void onResume() 
	{
		super.onResume();
		// The web view becomes visible and is brought to the front. All of this app's
		// notifications are cleared, and the reload receiver is registered. It must stay paired
		// with the unregister in onPause.
		webView.setVisibility(View.VISIBLE);
		webView.bringToFront();
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(ns);
		mNotificationManager.cancelAll();
		registerReceiver(mReceiver, new IntentFilter("de.appsider.intent.action.RELOADWeb"));
	}
	
	@Override
	protected void onPause() 
	{
		super.onPause();
		unregisterReceiver(mReceiver);
	}
	
	@Override
	public void onClick(View v)
	{
		// Every button needs a connection and a logged-in user; otherwise a dialog explains why
		// nothing happens. Forward and back move through WebView history, and the two badge areas
		// load the message box and overview pages.
		if (NetworkConnection.connected(this)) 
		{
			String url;
			if(loginElement != null && loginElement.isLoggedIn())
			{
				switch (v.getId()) 
				{
					case R.id.btnVor:
						 webView.goForward();
						break;
					case R.id.btnZurueck:
						 webView.goBack();
						break;
					case R.id.layoutPNCount:
						 url = "http://www.carportal.example/index.php?str_mode=messagebox";
						webView.loadUrl(url);
						break;
					case R.id.layoutAboCount:
						 url = "http://www.carportal.example/index.php?str_mode=overview";
						webView.loadUrl(url);
						break;
						
				}
				
			}
			else
			{
				AlertDialog.Builder dlgNotLoggedIn = new AlertDialog.Builder(this);
				dlgNotLoggedIn.setMessage("Für diese Funktion müssen Sie eingeloggt sein");
				dlgNotLoggedIn.setTitle("Nicht eingeloggt!");
		        dlgNotLoggedIn.setPositiveButton("Ok",null);
		        dlgNotLoggedIn.setCancelable(true);
		        dlgNotLoggedIn.create().show();
			}
		}
		else
		{
			AlertDialog.Builder dlgAlert = new AlertDialog.Builder(this);
	        dlgAlert.setMessage("Eine Internetverbindung ist erforderlich");
	        dlgAlert.setTitle("Keine Internetverbindung");
	        dlgAlert.setPositiveButton("OK", null);
	        dlgAlert.setCancelable(true);
	        dlgAlert.create().show();
		}
	}

	public void shareContent(View view) {
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_SUBJECT,
				"schaut Euch das mal auf Tuningforum.example an : ");

		// The string concatenation turns a null current URL into the text "null" instead of
		// throwing.
		String shareMessage = "" + webView.getUrl();
		shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);

		startActivity(Intent.createChooser(shareIntent,
				"Entscheiden Sie über was Sie teilen möchten:"));
	}

	public void showLadescreen() 
	{

		
		// Ignored while a dialog is marked as running. The user can cancel it by back press or a
		// touch outside, but the flag is only cleared through removeLadescreen.
		if(!dialogRunning)
		{
			dialogRunning = true;
			progressDialog = ProgressDialog.show(this, "", 
                    "Lade. Bitte warten...", false);
			progressDialog.setCancelable(true);	
			progressDialog.setCanceledOnTouchOutside(true);
		}
		
	}

	public void removeLadescreen() 
	{

		// The flag is cleared before dismissing. The dismiss call is wrapped because no dialog may
		// exist yet or its window may be gone.
		dialogRunning = false;
		try
		{
			progressDialog.dismiss();
		}
		catch(Exception e){}
	}

	public void startScanner() 
	{
		// The scanned text comes back in onActivityResult under request code 3.
		Intent intent = new Intent( WebViewController.this,BarcodeReaderView.class);
		this.startActivityForResult(intent, 3);
	}

	public void uploadPicture(String rurl) 
	{
		// The link's TOPIC_ID, F_TYPE, MEMBER_ID and AUTH parameters overwrite the static upload
		// fields; a missing one becomes null. The timestamp uses kk, which counts hours 1–24, so
		// just after midnight the hour digits are 24.
		Uri uri = Uri.parse(rurl);
		

		BMWService.TOPIC_ID  = uri.getQueryParameter("TOPIC_ID");
		
		BMWService.F_TYPE = uri.getQueryParameter("F_TYPE");
		
		
		
		BMWService.MEMBER_ID = uri.getQueryParameter("MEMBER_ID");
		
		
		BMWService.AUTH = uri.getQueryParameter("AUTH");
		
		BMWService.TSTAMP = (new SimpleDateFormat("yyyyMMddkkmmss")).format(new Date());	
		
		// All four parameters must be present before the camera-or-gallery menu opens. Otherwise
		// an error dialog appears and no upload starts.
		if (BMWService.MEMBER_ID!=null && BMWService.TOPIC_ID != null && BMWService.F_TYPE != null && BMWService.AUTH != null)
			showContextMenu();
		else
		{
			System.gc();
			AlertDialog.Builder dlgAlert = new AlertDialog.Builder(this);
	        dlgAlert.setMessage("Achtung: Upload fehlgeschlagen. Gehe bitte zurück und versuche es erneut.(Übergabe)");
	        dlgAlert.setTitle("Fehler!");
	        dlgAlert.setPositiveButton("OK", null);
	        dlgAlert.setCancelable(true);
	        dlgAlert.create().show();
		}

	}
	
	public void showContextMenu()
	{
		 // The web view is registered only for this menu. onContextItemSelected unregisters it, so
		 // a later long-press does not show the menu again.
		 registerForContextMenu(webView);
		 openContextMenu(webView);
	}
	
	 @Override
	 public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) 
	 {
	   	 super.onCreateContextMenu(menu, v, menuInfo);
	   	 menu.setHeaderTitle("Bildupload");
	   	 // Both items share the view's id, so onContextItemSelected tells them apart by title.
	   	 // These titles must stay identical to the strings compared there.
	   	 menu.add(0, v.getId(), 0, "Bild aufnehmen");
	   	 menu.add(0, v.getId(), 0, "aus Gallerie wählen");  

	   	 
	 }
	  
	 @Override
	 public boolean onContextItemSelected(MenuItem item)
	 {
	    System.gc();
	    // Camera: reset reload, record captureTime for the orientation lookup, and have the camera
	    // write to a fixed temporary JPEG on external storage (request 4). Gallery: pick from
	    // external images (request 5). Any other item only unregisters and returns false.
	    if (item.getTitle().equals("Bild aufnehmen"))
	   	{
	   		reload = 0;
	   		captureTime = (new Date()).getTime();
	   		
	        String filePath = Environment.getExternalStorageDirectory()+"/geileKarre-tmp.jpg";
	        File file = new File(filePath);	         
	   		Uri output = Uri.fromFile(file);
	   		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	   		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, output);
	   		startActivityForResult(cameraIntent, 4);
	   	}
	   	else if (item.getTitle().equals("aus Gallerie wählen"))
	   	{
	   		
            Intent intentGallery = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(intentGallery, 5);	
            
	   	}
	   	else
	   	{
	   		unregisterForContextMenu(webView);
	   		return false;
	   	}
	   	unregisterForContextMenu(webView);
	    return true;
	 }
	 
	@Override
	protected void onActivityResult(final int requestCode, int resultCode, final Intent data) 
	{
		Log.i("onActivityResult", "Code1 : " + requestCode + " Code2 :" + resultCode + " OK : -1 Cancel : 0");

		// Request 88 with a result hands the chosen Uri to the pending file-chooser callback. A
		// null callback here would throw.
		if (requestCode == 88 && resultCode == Activity.RESULT_OK) 
		{

			Uri result = data.getData();
			mUploadMessage.onReceiveValue(result);
			mUploadMessage = null;
			Log.i("ActivityResult", "Upload");

		} 
		else if (requestCode == 3 && resultCode == Activity.RESULT_OK) 
		{

			String scanned = data.getStringExtra("url");
			if (scanned.startsWith("http") || scanned.startsWith("www")) 
			{
				showLadescreen();
				webView.loadUrl((scanned.startsWith("www") ? "http://" : "") + scanned);
			} 
			else 
			{
				AlertDialog.Builder dlgAlert = new AlertDialog.Builder(this);
		        dlgAlert.setMessage("Kein gültiger Tuning-Scan Barcode!");
		        dlgAlert.setTitle("Ungültiger Barcode");
		        dlgAlert.setPositiveButton("OK", null);
		        dlgAlert.setCancelable(true);
		        dlgAlert.create().show();
			}

		} 
		else if ((requestCode == 4 || requestCode == 5) && resultCode == Activity.RESULT_OK) 
		{
			// The camera's picture, or the one picked in the gallery, goes to the upload engine
			// with the parameters of the upload link.
			String path = Environment.getExternalStorageDirectory()+"/geileKarre-tmp.jpg";
			// Camera pictures keep the temporary path, and their orientation comes from the media
			// store or EXIF. Gallery picks take orientation from the picked Uri and replace the
			// path with that row's DATA column.
			int orientation;
			if (requestCode == 4)
				orientation = getOrientation(path);
			else
			{
				orientation = getOrientationAlt(data.getData());
				Cursor cursor = getContentResolver().query(data.getData(), new String[] { MediaStore.Images.Media.DATA }, null, null, null);
				cursor.moveToFirst();
				path = cursor.getString(0);
				cursor.close();
			}
			try
			{
				// The decode is sampled toward 1000×700. Rotation is applied only for positive
				// degrees, since 0 means none and -1 unknown. The result is then shrunk to fit a
				// 1000/700 box and uploaded with the stored static parameters and the reload flag.
				// Running out of memory shows the abort dialog.
				Bitmap bmp = decodeSampledBitmapFromFile(path, 1000, 700, orientation);
				if (orientation > 0)
					bmp = rotateBMP(bmp, orientation);
				new BMWService().uploadPicture(resizeBMP(bmp), BMWService.TOPIC_ID, BMWService.F_TYPE, BMWService.MEMBER_ID, BMWService.AUTH, BMWService.TSTAMP, reload);
			}
			catch (OutOfMemoryError e)
			{
				showUploadFehlerDialog(e.toString());
			}
		}
		else if (requestCode == 88) 
		{ 
			mUploadMessage.onReceiveValue(null);
			mUploadMessage = null;
		}

		System.gc();

	}

	//stoppt die App vor dem Upload, bei Speicherfehler
	public void showUploadFehlerDialog(String ursache) {
		// The cause string is not shown. Pressing OK calls System.exit(0), which ends the whole
		// process.
		AlertDialog.Builder dlgAlert = new AlertDialog.Builder(this);
        dlgAlert.setMessage("Upload abgebrochen. Zu wenig freier Arbeitsspeicher - bitte erneut versuchen");
        dlgAlert.setTitle("Fehler!");
        dlgAlert.setPositiveButton("OK", new DialogInterface.OnClickListener()
        {
		    public void onClick(DialogInterface dialog, int which) 
		    {
		    	 System.exit( 0 );
		    }
        });
    
        dlgAlert.setCancelable(true);
        dlgAlert.create().show();
		
	}
	
	public void showParameter1(int nummer)
	{
		// Each static upload parameter, and the service's test value, is shown as the text "null"
		// when it is null. nummer is appended in parentheses.
		String member = "null";
		if(BMWService.MEMBER_ID != null)
			member = BMWService.MEMBER_ID;
		String topic = "null";
		if(BMWService.TOPIC_ID != null)
			topic = BMWService.TOPIC_ID;
		String type = "null";
		if(BMWService.F_TYPE != null)
			type = BMWService.F_TYPE;
		String auth = "null";
		if(BMWService.AUTH != null)
			auth = BMWService.AUTH;
		String test = "null";
		if(BMWService.testVar != null)
			test = BMWService.testVar;
		
		AlertDialog.Builder dlgAlert = new AlertDialog.Builder(this);
        dlgAlert.setMessage("Parameter --- MEMBER_ID : " + member + " TOPIC_ID : " + topic + " F_TYPE : " + type + " AUTH : " + auth  + " Test : " + test + " .(" + nummer + ")");
        dlgAlert.setTitle("Paramter!");
        dlgAlert.setPositiveButton("OK", null);
        dlgAlert.setCancelable(true);
        dlgAlert.create().show();

	}

	@Override
	public void onBackPressed()
	{
		// When offline, back press only shows a dialog. Online, it steps back in WebView history
		// and closes the activity once no history remains.
		if (NetworkConnection.connected(this)) 
		{
			if(webView.canGoBack())
			{
				webView.goBack();
				
			}
			else
			{
				finish();
			}
		}
		else
		{
			AlertDialog.Builder dlgAlert = new AlertDialog.Builder(this);
	        dlgAlert.setMessage("Eine Internetverbindung ist erforderlich");
	        dlgAlert.setTitle("Keine Internetverbindung");
	        dlgAlert.setPositiveButton("OK", null);
	        dlgAlert.setCancelable(true);
	        dlgAlert.create().show();
		}
		
	}
	

	private Bitmap resizeBMP(Bitmap bmp) 
	{
        // Fits the bitmap into 700 wide by 1000 high for portrait or 1000 by 700 for landscape,
        // keeping the aspect ratio. A square counts as landscape, and images already inside the
        // box are returned unchanged, for example 900×600.
        int width = bmp.getWidth();
        int height = bmp.getHeight();
        int newWidth = 1000;
        int newHeight = 1000;
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        if(height>width) //Hochformat
        {
        	if(width<700 && height<1000)
        	{
        		return bmp;
        	}
        	// Portrait example: 1200×2000 gives a ratio of 0.6, below 0.7, so the height is capped
        	// at 1000 and the width becomes 600. A 1500×2000 image gives 0.75, so the width is
        	// capped at 700 and the height becomes 933.
        	float ratio = ((float) width)/ ((float) height);	//Breite im verhältnis zur Höhe
        	if(ratio<0.7) //Nimm den Teil mit der Grenze 1000
        	{
        		newWidth = (int)(ratio * ((float)newHeight));
        		newHeight = 1000;
        	}
        	else //Nimm den Teil mit der Grenze 700
        	{
        		newWidth = 700;
        		newHeight = (int)(((float)newWidth) / ratio);
        	}
        	scaleWidth = ((float) newWidth) / width;
            scaleHeight = ((float) newHeight) / height;
        }
        else //Queerformat
        {
        	if(height<700 && width<1000)
        	{
        		return bmp;
        	}
        	// Landscape example: 2000×1500 gives a ratio of 0.75, above 0.7, so the height is
        	// capped at 700 and the width becomes 933. 3000×1200 gives 0.4, so the width is capped
        	// at 1000 and the height becomes 400.
        	float ratio = ((float) height) / ((float) width);	//Höhe im verhältnis zur Breite
        	if(ratio>0.7) //Nimm den Teil mit der Grenze 700
        	{
        		newWidth = (int)(700.0F / ratio);
        		newHeight = 700;
        		}
        		else //Nimm den Teil mit der Grenze 1000
        		{
        		newWidth = 1000;
        		newHeight = (int)(ratio * ((float)newWidth));
        		
        	}
        	scaleWidth = ((float) newWidth) / width;
            scaleHeight = ((float) newHeight) / height;
        }
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
      
        Bitmap resizedBitmap = Bitmap.createBitmap(bmp,0,0,width, height,matrix, false);
        return resizedBitmap;
		
	}
	
	
	public Bitmap rotateBMP(Bitmap bmp, int orientation) 
	{
		int width = bmp.getWidth();
		int height = bmp.getHeight();
		Matrix matrix = new Matrix();
		// Rotates by the given degrees. For 90 or 270, the new bitmap has width and height
		// swapped.
		matrix.postRotate(orientation);
		Bitmap rotatedBitmap = Bitmap.createBitmap(bmp, 0, 0, width, height,matrix, false);
		
		return rotatedBitmap;	
	}
	
	public static Bitmap decodeSampledBitmapFromFile(String filePath, int reqWidth,int reqHeight, int orientation) 
	{
	  BitmapFactory.Options options = new BitmapFactory.Options();
	  // First pass reads only the image bounds into options. The sample size is worked out from
	  // them, and the second pass decodes the pixels at that reduced size.
	  options.inJustDecodeBounds = true;
	  BitmapFactory.decodeFile(filePath, options);
	  options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight, orientation);
	  Log.i("SAMPLESIZE","size : " + options.inSampleSize);
	  options.inJustDecodeBounds = false;
	  return BitmapFactory.decodeFile(filePath, options);
	}
	
	public static boolean isOdd(int n)
	{
		// Uses != 0 rather than == 1, so negative odd numbers, whose remainder is -1, also count
		// as odd.
		return  n % 2 != 0;
	}
	
	public static int calculateInSampleSizeAlt(BitmapFactory.Options options, int reqWidth, int reqHeight) 
	{
	    // Raw height and width of image
	    final int height = options.outHeight;
	    final int width = options.outWidth;
	    
	    int inSampleSize = 1;

	    if (height > reqHeight || width > reqWidth) 
	    {
	    	// Takes the smaller of the floored height and width ratios. For 4000×3000 against
	    	// 1000×700, both are 4, so 4 is returned; images that fit return 1.
	    	int r1 = (int)(Math.floor((float)height/reqHeight));
	    	int r2 = (int)(Math.floor((float)width/reqWidth));
	    	if(r1<r2)
	    		inSampleSize = r1;
	    	else inSampleSize = r2;
	    }
	    
	    return inSampleSize;
	}
	
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight, int orientation) 
	{
	    // Raw height and width of image
	    int height = options.outHeight;
	    int width = options.outWidth;
	    	      
	    // Height is made the shorter side and width the longer side, so portrait and landscape
	    // photos of the same size get the same factor.
	    if(options.outHeight>options.outWidth)
	    {
	    	height = options.outWidth;
	    	width = options.outHeight;
	    }
		  
	    int inSampleSize = 1;

	    // The result is always at least 1. When the ratio is above 0.7 the height must exceed 700,
	    // and otherwise a width above 1000 is checked. For example, 4000×3000 gives 0.75 and
	    // floor(3000/700) = 4; 3264×2448 gives 3, lowered to 2; 4000×2000 gives 0.5 and
	    // floor(4000/1000) = 4.
	    if (height > reqHeight || width > reqWidth) 
	    {
	    	float ratio = ((float) height)/ ((float) width);
	    	Log.i("RATIO","ScaleFactor : " + ratio);
	    	if(ratio>0.7)
	    	{
	    		inSampleSize = (int)Math.floor(((float) height)/((float) reqHeight));
	    		Log.i("RATIO","Auf Höhe R:" + inSampleSize);
	    	}
	    	else
	    	{
	    		inSampleSize = (int)Math.floor(((float) width)/((float) reqWidth));
	    		Log.i("RATIO","Auf Breite R:" + inSampleSize);
	    	}
	    	
	    	// Odd factors above 1 are lowered by one, so 3 becomes 2 and 5 becomes 4.
	    	if(isOdd(inSampleSize) && inSampleSize>1)
	    		inSampleSize = inSampleSize - 1;
	    	
	    	Log.i("RATIO","R:" + inSampleSize);
	    	
	    }
	    else inSampleSize = 1;
	    
	    return inSampleSize;
	}
	

	@Override
	public void onLowMemory()
	{
	}
	

	public int getOrientationAlt(Uri photoUri) 
	{
		 // Reads the ORIENTATION column of the picked image. When the query does not return
		 // exactly one row, the result is -1, which the caller treats as no rotation.
		 Cursor cursor = getContentResolver().query(photoUri, new String[] { MediaStore.Images.ImageColumns.ORIENTATION } , null, null, null);
		 int orientation;
		 if (cursor.getCount() != 1) 
		 {
			 orientation = -1;
		 }
		 else
		 {
		 cursor.moveToFirst();
		 orientation = cursor.getInt(0);
		 }
		 cursor.close();
		 return orientation;	 
	}
	 
	
	public int getOrientation(String path) 
	{
		
		// Looks for the photo just taken: media rows added since captureTime in seconds minus one,
		// newest first, whose stored size equals the temporary file's length. For example,
		// captureTime 12345678 ms selects rows from second 12344 on. The first size match gives
		// the orientation.
		File file = new File(path);
		long length = file.length();
	    Cursor cursor = this.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.ImageColumns.ORIENTATION, MediaStore.MediaColumns.SIZE }, "date_added>=?", new String[] { String.valueOf(captureTime/1000-1) }, "date_added desc");
	    int result = -1;
	    long size;
	    if (cursor != null && captureTime != 0 && cursor.getCount() != 0)
	    {
	      while (cursor.moveToNext()) //Alle fotos in zeitabsteigender Reihenfolge durchgehen
	      {
	          size = cursor.getLong(1);
	          if(size == length)
	          {
	        	  result = cursor.getInt(0);
	        	  break;
	          }
	      }
	    }
	    if (cursor != null)
	    	cursor.close();
	    // Fallback when no row matched or no capture time exists. EXIF rotations of 90, 180 and
	    // 270 map to those degrees, and any other tag value gives 0. An IOException leaves -1.
	    if(result == -1)
	    {	//Exiftag nutzen
		 try
		 {
			 ExifInterface exif = new ExifInterface(file.getCanonicalPath());
			 int orient =  exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
		     int rotate = 0;
			 switch (orient) 
		     {
		         case ExifInterface.ORIENTATION_ROTATE_90: rotate = 90; break;
		         case ExifInterface.ORIENTATION_ROTATE_180: rotate = 180; break;
		         case ExifInterface.ORIENTATION_ROTATE_270: rotate = 270; break;
		     }
			 
			 result = rotate;
		 }
		 catch(IOException e)
		 {
			 e.printStackTrace();
		 }
	    }
	    
	    return result;
	}
	
	public Uri getImageContentUri(File imageFile) {
	     // Finds the media-store row whose DATA equals the absolute path and builds a content Uri
	     // by appending its _ID to the external images base. An unindexed file that exists is
	     // inserted and gets the new row's Uri; a missing file gives null.
	     String filePath = imageFile.getAbsolutePath();
	     Cursor cursor = getContentResolver().query(
	                 MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
	                 new String[] { MediaStore.Images.Media._ID },
	                 MediaStore.Images.Media.DATA + "=? ",
	                 new String[] { filePath }, null);
	     if (cursor != null && cursor.moveToFirst()) {
	         int id = cursor.getInt(cursor
	                 .getColumnIndex(MediaStore.MediaColumns._ID));
	         cursor.close();
	         Uri baseUri = Uri.parse("content://media/external/images/media");
	         return Uri.withAppendedPath(baseUri, "" + id);
	     } else {
	         if (cursor != null)
	             cursor.close();
	         if (imageFile.exists()) {
	             ContentValues values = new ContentValues();
	             values.put(MediaStore.Images.Media.DATA, filePath);
	             return getContentResolver().insert(
	                     MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
	         } else {
	             return null;
	         }
	     }
	 }

	public void doThis()
	{

	}
	
	/**
	 * Stores the WebView file-chooser callback that onActivityResult answers for request code 88.
	 */
	public void setmUploadMessage(ValueCallback<Uri> uploadMsg)
	{
		mUploadMessage = uploadMsg;
	}
	
	public void onRefreshComplete()
	{
		// Ends the pull-to-refresh indicator started by a pull-down.
		mPullRefreshWebView.onRefreshComplete();
	}
	
	public void showError(final Exception e)
	{
		// Shows the full stack trace of the exception in a dialog titled as a login error.
		AlertDialog.Builder dlgAlert = new AlertDialog.Builder(this);
        dlgAlert.setMessage("Message " + Log.getStackTraceString(e));
        dlgAlert.setTitle("Login Fehler");
        dlgAlert.setPositiveButton("OK", null);
        dlgAlert.setCancelable(true);
        dlgAlert.create().show();

	}
}
