/*
 * Runs the app's home screen: onCreate restores the static session fields of BMWService, sets up
 * cookies and the account store, loads the saved login, checks GCM registration and builds a
 * two-page ViewPager that receives the login. Grid buttons, badge areas and the options menu check
 * the network and the login, then open a URL in WebViewController or an external viewer. The
 * results of those screens arrive in onActivityResult, which stores the new login, sets the GPS
 * mode, refreshes the badges and rebuilds the pager. onResume and a broadcast both call
 * reloadLogin, which fetches the login on a background thread and applies it on the UI thread
 * through updateGUI.
 */
package de.quarotor.geile_karre;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;

import de.quarotor.geile_karre.Daten.BMWAccount;
import de.quarotor.geile_karre.Daten.PersistentCookieStore;
import de.quarotor.geile_karre.Service.BMWService;
import de.quarotor.geile_karre.Service.EventElement;
import de.quarotor.geile_karre.Service.LoginElement;
import de.quarotor.geile_karre.Service.NetworkConnection;

import java.util.ArrayList;

public class Home extends Activity implements DialogInterface.OnClickListener, View.OnClickListener {
	/**
	 * Current login, read by most handlers and replaced by onActivityResult, updateGUI, logout and
	 * buttonClicked; after each change the adapter is given it again and reattached.
	 */
	LoginElement loginElement;
	ViewPager mViewPager;
	PageAdapter adapter;
	TextView txtPNCount;
	TextView txtAboCount;
	Button  btnLogin;
	/**
	 * Page the btnPC toggle treats as current, 0 or 1; written by the toggle, the scroll listener
	 * and setPagePosition.
	 */
	private int position;
	private BroadcastReceiver mReceiver;
	/**
	 * Set in onActivityResult, which Android runs before onResume when a started activity returns,
	 * so that onResume skips one login reload; onResume resets it.
	 */
	private boolean isActivityResult = false;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A bundle exists only when the activity is recreated; it holds the static session strings
		// written in onSaveInstanceState.
		if (savedInstanceState != null){
			BMWService.AUTH = savedInstanceState.getString("AUTH");
			BMWService.F_TYPE = savedInstanceState.getString("F_TYPE");
			BMWService.MEMBER_ID = savedInstanceState.getString("MEMBER_ID");
			BMWService.TOPIC_ID = savedInstanceState.getString("TOPIC_ID");
			BMWService.TSTAMP = savedInstanceState.getString("TSTAMP");
			BMWService.token = savedInstanceState.getString("token");
			
		}
		
		setContentView(R.layout.activity_home);
		Log.i("HOMESCREEN", "");
        BMWService.setContext(Home.this);
        PersistentCookieStore pcs = new PersistentCookieStore(Home.this);
		BMWService.setCookieStore(pcs);
		// getInstance() in onResume and onPause requires this createInstance call to have run
		// first.
		CookieSyncManager.createInstance(Home.this);

		// init runs before loadLogin, and getLogin returns what loadLogin read.
		BMWAccount.init(Home.this);
		BMWAccount.loadLogin(Home.this);
		loginElement = BMWAccount.getLogin();
		
		// Both checks throw when the device or the manifest cannot use GCM, which stops onCreate
		// here.
		GCMRegistrar.checkDevice(this);
		
		
		GCMRegistrar.checkManifest(this);
		
		final String regId = GCMRegistrar.getRegistrationId(this);
		// An empty id means no registration yet, so registration is started and token keeps its
		// earlier value; only an existing id is copied into BMWService.token.
		if (regId.equals("")){
			 Log.i("CGM", "Sender ID : YOUR_GCM_SENDER_ID");
			 GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
			 
		}else{
			 Log.i("CGM", "Already registered");
			 BMWService.token = regId;
		}
		 Log.i("CGM", "REG-ID present : "+!regId.equals(""));
		
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		// The adapter gets the login before it is attached, because the pages it builds depend on
		// it.
		adapter = new PageAdapter(Home.this);
		adapter.setLoginElement(loginElement);
        mViewPager.setAdapter(adapter);
        txtPNCount = (TextView) findViewById(R.id.txtPNCount);
        txtAboCount = (TextView) findViewById(R.id.txtAboCount);
        
        // Badges are drawn only for a logged-in user, because updateBadges parses the counts
        // stored in the login.
        if (loginElement != null && loginElement.isLoggedIn()){
        	updateBadges();
        }
        
        Button btnSettings = (Button) findViewById(R.id.btnSettings);
        btnSettings.setOnClickListener(this);
        
        final Button btnPC = (Button) findViewById(R.id.btnPC);
        final Resources res = getResources();
        
		// Flips between the two pages by scrolling the pager by its width, and sets the icon and
		// position together. Example: with position 0 it scrolls to x = width, shows pc2 and sets
		// position to 1.
		btnPC.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Drawable drawable;
				if (position == 0){
					mViewPager.scrollTo(mViewPager.getWidth(), 1);
					
					drawable = res.getDrawable(R.drawable.pc2);
					btnPC.setBackgroundDrawable(drawable);
					position = 1;
				}else{
					mViewPager.scrollTo(0, 1);
					drawable = res.getDrawable(R.drawable.pc1);
					btnPC.setBackgroundDrawable(drawable);
					position = 0;
				}
			}
		});
		
		  mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

	            @Override
	            public void onPageScrolled(int page, float positionOffset, int positionOffsetPixels) {
	            	Log.i("PageListener", "pageScrolled : "+page+" : "+positionOffsetPixels);
	            	Drawable drawable;
	            	// Only an offset of 0 pixels means the pager has settled on a page, so position
	            	// stays in step with swipes and the toggle keeps working.
	            	if (page == 0 && positionOffsetPixels == 0){
	            		drawable = res.getDrawable(R.drawable.pc1);
						btnPC.setBackgroundDrawable(drawable);
						position = 0;
	            	}else if (page == 1 && positionOffsetPixels == 0){
	            		drawable = res.getDrawable(R.drawable.pc2);	            		
						btnPC.setBackgroundDrawable(drawable);
						position = 1;
	            	}
	            }

	            @Override
	            public void onPageScrollStateChanged(int state) {
	            }

	            @Override
	            public void onPageSelected(int page) {
	            }

	        });
        
		// Both badge areas and btnSettings send their clicks to onClick(View).
		RelativeLayout layoutPNCount = (RelativeLayout) findViewById(R.id.layoutPNCount);
		layoutPNCount.setOnClickListener(this);

		RelativeLayout layoutAboCount = (RelativeLayout) findViewById(R.id.layoutAboCount);
		layoutAboCount.setOnClickListener(this);
		
		// Made here, but registered only from onResume to onPause, so the reload broadcast reaches
		// the screen only while it is in the foreground.
		mReceiver = new BroadcastReceiver() { 
			@Override 
			public void onReceive(Context context, Intent intent) { 
				Log.i("INTENT", "CATCHED!!!");
				reloadLogin();
			} 
		}; 
		
	}

	@Override
	protected void onResume(){
		super.onResume();
		Log.i("RESUME", "RESUME");
		// Events are fetched again on every resume, also when returning from an activity result.
		this.loadEvents();
		NotificationManager mNotificationManager = (NotificationManager) getSystemService( NOTIFICATION_SERVICE );
		// Removes every notification this app has shown once the home screen is visible.
		mNotificationManager.cancelAll();
		registerReceiver(mReceiver, new IntentFilter("de.appsider.intent.action.RELOADHome"));
		CookieSyncManager.getInstance().startSync();
		if (isActivityResult == false){
			Log.i("RESUME", "Login");
			try{
				// reloadLogin only starts a thread, so the check below reads loginElement as it
				// was before this reload finishes.
				reloadLogin();
				BMWService.clearEvents();
				// Events are re-set only for a logged-in user whose GeoGPS is "1", as after a login.
				// Any exception in this block is dropped.
				if (loginElement != null && loginElement.isLoggedIn() && loginElement.getGeoGPS().equals("1")){
					BMWService.setEvents();
				}
			}catch (Exception e){
				
			}
			
		}
		// Cleared so that the next ordinary resume reloads the login again.
		isActivityResult = false;
		
		
	}
	
	
	protected void onPause(){
		super.onPause();
		// Pairs with registerReceiver in onResume; unregistering a receiver that is not registered
		// throws.
		unregisterReceiver(mReceiver); 
		CookieSyncManager.getInstance().stopSync();
		
		
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_home, menu);

		return true;
	}
	
	/**
	 * Handles the login button and the grid buttons. Without network it only shows a dialog.
	 * Otherwise it opens the login or logout flow, or works out a url and type and opens that
	 * target.
	 */
	public void buttonClicked(View v){
		// An empty url means no target. Type "App" opens the url in WebViewController; any other
		// type opens it with ACTION_VIEW.
		String url="",type="";
		
		if (NetworkConnection.connected(Home.this)){
			// A logged-out user gets LoginView for a result. Otherwise a logout confirmation is
			// shown, and its buttons call onClick(DialogInterface, int) on this activity.
			if (v.getId() == R.id.btnLogin){
				if (loginElement != null && loginElement.isLoggedIn() == false){
					Intent intent = new Intent(Home.this, LoginView.class);
					startActivityForResult(intent, 0);
				}else{
					AlertDialog.Builder dlgLogout = new AlertDialog.Builder(this);
					dlgLogout.setMessage("Willst Du Dich wirklich ausloggen? Du wirst dann über neue Mitteilungen für Dich nicht mehr informiert!");
					dlgLogout.setTitle("Wirklich ausloggen?");
					dlgLogout.setPositiveButton("Ausloggen", this);
					dlgLogout.setNegativeButton("Abbrechen", this);
					dlgLogout.setCancelable(false);
					dlgLogout.create().show();
				}

				return;
			}
			int id = v.getId();

			// btnHilfe is the one grid button that also works while logged out.
			if (loginElement != null && loginElement.isLoggedIn() == false && id != R.id.btnHilfe){
				AlertDialog.Builder dlgNotLoggedIn = new AlertDialog.Builder(this);

				dlgNotLoggedIn.setMessage("Für diese Funktion müssen Sie eingeloggt sein");
				dlgNotLoggedIn.setTitle("Nicht eingeloggt!");
				dlgNotLoggedIn.setPositiveButton("Ok", null);
				dlgNotLoggedIn.setCancelable(true);
				dlgNotLoggedIn.create().show();
			}else{
				BMWAccount.setLogin(loginElement);
				BMWAccount.saveLogin(Home.this);
				
				type = "App";
				// The first seven ids have fixed urls and type "App". btnHilfe and btn10 to btn18
				// take url and type from the login, keyed by number strings.
				if (id == R.id.btnMagazin){
					url = "http://www.carportal.example/index.php?mode=battle"; 
				}else if (id == R.id.btnForum){
					url = "http://www.carportal.example/index.php?mode=voting"; 
				}else if (id == R.id.btnSuche){
					url = "http://www.carportal.example/top10.php";
				}else if (id == R.id.btnTreffen){
					url = "http://www.carportal.example/forum/";
				}else if (id == R.id.btnAnzeigen){
					url = "http://www.carportal.example/user_suchen.php";
				}else if (id == R.id.btnFotos){
					url = "http://www.carportal.example/forum/tuning-news/";
				}else if (id == R.id.btnNice){
					url = "http://www.carportal.example/tuning-treffen.php";
				}else if (id == R.id.btnHilfe){
					url = loginElement.getURLForButton("5");
					// When the login has no help url, a forced reload is tried and its errors are
					// dropped. A fixed help page then opens in WebViewController, and the early
					// return skips the out-of-service dialog.
					if (url.equals("")){
						BMWService service = new BMWService();
						try{
							service.reloadLogin(true);
						}catch (Exception e){
						}
						url = "http://www.carportal.example/mobile/mobile_help.php";
					
						Intent intent = new Intent(Home.this, WebViewController.class);
						intent.putExtra("url", url);
						
						startActivityForResult(intent, 0);
						return;
					}
					type = loginElement.getTypeForButton("5");
				}else if (id == R.id.btn10){
					url = loginElement.getURLForButton("10");
					type = loginElement.getTypeForButton("10");
				}else if (id == R.id.btn11){
					url = loginElement.getURLForButton("11");
					type = loginElement.getTypeForButton("11");
				}else if (id == R.id.btn12){
					url = loginElement.getURLForButton("12");
					type = loginElement.getTypeForButton("12");
				}else if (id == R.id.btn13){
					url = loginElement.getURLForButton("13");
					type = loginElement.getTypeForButton("13");
				}else if (id == R.id.btn14){
					url = loginElement.getURLForButton("14");
					type = loginElement.getTypeForButton("14");
				}else if (id == R.id.btn15){
					url = loginElement.getURLForButton("15");
					type = loginElement.getTypeForButton("15");
				}else if (id == R.id.btn16){
					url = loginElement.getURLForButton("16");
					type = loginElement.getTypeForButton("16");
				}else if (id == R.id.btn17){
					url = loginElement.getURLForButton("17");
					type = loginElement.getTypeForButton("17");
				}else if (id == R.id.btn18){
					url = loginElement.getURLForButton("18");
					type = loginElement.getTypeForButton("18");
				}
				// Also reached when the id matches none of the branches, because url stays empty.
				if (url.equals("")){
					AlertDialog.Builder dlgOutOfService = new AlertDialog.Builder(this);

					dlgOutOfService.setMessage("Funktion derzeit ausser Betrieb");
					dlgOutOfService.setTitle("Fehler!");
					dlgOutOfService.setPositiveButton("Ok", null);
					dlgOutOfService.setCancelable(true);
					dlgOutOfService.create().show();
					
				}else{
					BMWService service = new BMWService();
					// The forced reload runs here on the main thread before the target opens. Only
					// a logged-in result opens the url; any other result goes to updateGUI, which
					// shows the logged-out state.
					LoginElement loginE = service.reloadLogin(true);
					if (loginE != null && loginE.isLoggedIn()){
						loginElement = loginE;
						BMWAccount.setLogin(loginElement);
						BMWAccount.saveLogin(Home.this);
						if (type.equals("App")){
							Intent intent = new Intent(Home.this, WebViewController.class);
							intent.putExtra("url", url);

							startActivityForResult(intent, 0);
						}else{
							Intent intent = new Intent (Intent.ACTION_VIEW, Uri.parse(url));
							startActivity(intent);							
						}
					}else{
						updateGUI(loginE);
					}
				}
			}

			
		}else{
			AlertDialog.Builder dlgAlert = new AlertDialog.Builder(Home.this);
			dlgAlert.setMessage("Eine Internetverbindung ist erforderlich");
			dlgAlert.setTitle("Keine Internetverbindung");
			dlgAlert.setPositiveButton("OK", null);
			dlgAlert.setCancelable(true);
			dlgAlert.create().show();    
		}

	}

	/**
	 * The request code is not checked; every startActivityForResult call here uses 0.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.i("ACTIVITY RESULT", "ACTIVITY RESULT");
		isActivityResult = true;
		if(resultCode == RESULT_OK){ 
			// A RESULT_OK reply is expected to carry the serialized LoginElement under the key
			// "result".
			loginElement = (LoginElement) data.getExtras().getSerializable("result");
			if (loginElement.isLoggedIn() == true){
				Log.i("HomeApp", "Login Ok");
				BMWAccount.setLogin(loginElement);
				BMWAccount.saveLogin(Home.this);
				// Read back from BMWAccount after saving, so the field holds the stored instance.
				loginElement = BMWAccount.getLogin();
				updateBadges();
				// GPS "1" wins over NetGPS "1", and if neither is "1" GPS is stopped; updateGUI
				// uses the same order.
				if (loginElement.getGPS().equals("1")){
					BMWService.startGPS();
				}else if (loginElement.getNetGPS().equals("1")){
					BMWService.startNetGPS();
				}else{
					BMWService.stopGPS();
				}
				BMWService.clearEvents();
				if (loginElement.getGeoGPS().equals("1")){
					BMWService.setEvents();
				}
				
				adapter.setLoginElement(loginElement);
		        // Attaching the adapter again makes the pager rebuild its pages for the new login.
		        mViewPager.setAdapter(adapter);
			}else{
				Log.i("HomeApp", "Login fehlgeschlagen");
				AlertDialog.Builder dlgAlert = new AlertDialog.Builder(this);
				dlgAlert.setMessage("Login fehlgschlagen");
				dlgAlert.setTitle("Login fehlgschlagen");
				dlgAlert.setPositiveButton("OK", null);
				dlgAlert.setCancelable(true);
				dlgAlert.create().show();    
			}
		}else{ 
			Log.i("HomeApp", "Abbruch");
			// Any result other than RESULT_OK, such as pressing back, starts a background login
			// reload.
			reloadLogin();
		}


	}

	/**
	 * The counts are strings parsed as int. Each badge picks its margin, text size and drawable by
	 * the thresholds 0, 9 and 99. Example: a PN count of "42" gets right margin 7, size 12,
	 * brief_badgeg and the text "42". A count of "150" gets right margin 5 and size 10. A count of
	 * zero shows the plain brief drawable with no text.
	 */
	private void updateBadges(){
		Resources resources = getResources();
		if (Integer.parseInt(loginElement.getPNCount()) > 0){
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) txtPNCount.getLayoutParams();
			layoutParams.setMargins(0, 3, 8, 0);
			int id = R.drawable.brief_badge;
			
			txtPNCount.setTextSize(12);
			if (Integer.parseInt(loginElement.getPNCount()) > 9){
				layoutParams.setMargins(0, 3, 7, 0);
				id = R.drawable.brief_badgeg;
			}
			if (Integer.parseInt(loginElement.getPNCount()) > 99){
				layoutParams.setMargins(0, 3, 5, 0);
				txtPNCount.setTextSize(10);
			}
			
			
			txtPNCount.setLayoutParams(layoutParams);
			Drawable brief = resources.getDrawable(id);
			RelativeLayout layoutBrief = (RelativeLayout) findViewById(R.id.layoutPNCount);
			layoutBrief.setBackgroundDrawable(brief);
			txtPNCount.setText(loginElement.getPNCount());
		}else{
			Drawable brief = resources.getDrawable(R.drawable.brief);
			RelativeLayout layoutBrief = (RelativeLayout) findViewById(R.id.layoutPNCount);
			layoutBrief.setBackgroundDrawable(brief);
			txtPNCount.setText("");
		}
		
		// Same steps as for PN, with right margins 9, 6 and 4. Example: "5" gives margin 9,
		// rss_badge and size 12.
		if (Integer.parseInt(loginElement.getAboCount()) > 0){
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) txtAboCount.getLayoutParams();
			layoutParams.setMargins(0, 3, 9, 0);
			int id = R.drawable.rss_badge;
			txtAboCount.setTextSize(12);
			if (Integer.parseInt(loginElement.getAboCount()) > 9){
				layoutParams.setMargins(0, 3, 6, 0);
				id = R.drawable.rss_badgeg;
			}
			if (Integer.parseInt(loginElement.getAboCount()) > 99){
				layoutParams.setMargins(0, 3, 4, 0);
				txtAboCount.setTextSize(10);
			}
			txtAboCount.setLayoutParams(layoutParams);
			Drawable rss = resources.getDrawable(id);
			RelativeLayout layoutRSS = (RelativeLayout) findViewById(R.id.layoutAboCount);
			layoutRSS.setBackgroundDrawable(rss);
			txtAboCount.setText(loginElement.getAboCount());
		}else{
			Drawable rss = resources.getDrawable(R.drawable.rss);
			RelativeLayout layoutRSS = (RelativeLayout) findViewById(R.id.layoutAboCount);
			layoutRSS.setBackgroundDrawable(rss);
			txtAboCount.setText("");
		}
	}
	
	/**
	 * A null newLogin keeps the current login and GPS mode and only redraws. A non-null one
	 * replaces the login and sets the GPS mode by the GPS, then NetGPS, order.
	 */
	public void updateGUI(LoginElement newLogin){
		if (newLogin != null){
			loginElement = newLogin;
			if (newLogin.getGPS().equals("1")){
				BMWService.startGPS();
			}else if (newLogin.getNetGPS().equals("1")){
				BMWService.startNetGPS();
			}else{
				BMWService.stopGPS();
			}
			
		}
		
		final Resources resources = getResources();
		


		// The logged-out branch saves the login, shows both plain icons with no counts and
		// rebuilds the pager; the logged-in branch rebuilds the pager and draws the badges.
		if (!loginElement.isLoggedIn()){
			loginElement.setLoggedIn(false);
			BMWAccount.setLogin(loginElement);
			BMWAccount.saveLogin(Home.this);
			Drawable brief = resources.getDrawable(R.drawable.brief);
			RelativeLayout layoutBrief = (RelativeLayout) findViewById(R.id.layoutPNCount);
			layoutBrief.setBackgroundDrawable(brief);
			txtPNCount.setText("");

			Drawable rss = resources.getDrawable(R.drawable.rss);
			RelativeLayout layoutRSS = (RelativeLayout) findViewById(R.id.layoutAboCount);
			layoutRSS.setBackgroundDrawable(rss);
			txtAboCount.setText("");
			
			adapter.setLoginElement(loginElement);
	        mViewPager.setAdapter(adapter);
			
		}else{
			adapter.setLoginElement(loginElement);
	        mViewPager.setAdapter(adapter);
			updateBadges();
		}

	}

	/**
	 * Without network it does nothing. On the "Load" thread it fetches the login without forcing.
	 * The result goes to updateGUI on the UI thread, because that method touches views. An
	 * exception drops the update entirely.
	 */
	private void reloadLogin(){
		if (NetworkConnection.connected(Home.this)){
			Thread thread = new Thread(null, new Runnable(){
				public void run(){
					BMWService service = new BMWService();

					try{
						final LoginElement newLogin = service.reloadLogin(false);
						runOnUiThread(new Runnable() {            
							public void run() {
								updateGUI(newLogin);
							} 
						});
					}catch (Exception e){}	

				}
			}, "Load");
			thread.start();
		}
	}
	
	public void onClick(DialogInterface dialog, int which) {
		// The positive button is "Ausloggen".
		if (which == DialogInterface.BUTTON_POSITIVE){
			Log.i("HomeApp", "Ausloggen");
			

			logout();
		}else{
			Log.i("HomeApp", "Nicht Ausloggen");			
		}
	}
	
	private void logout(){
		// Clears the events and logs out through the service, then saves a new LoginElement and
		// resets both badges and the pager to match it.
		BMWService service = new BMWService();
		
		BMWService.clearEvents();		

		service.logout();
		loginElement = new LoginElement();
		BMWAccount.setLogin(loginElement);
		BMWAccount.saveLogin(Home.this);

		
		final Resources resources = getResources();
		Drawable brief = resources.getDrawable(R.drawable.brief);
		RelativeLayout layoutBrief = (RelativeLayout) findViewById(R.id.layoutPNCount);
		layoutBrief.setBackgroundDrawable(brief);
		txtPNCount.setText("");

		Drawable rss = resources.getDrawable(R.drawable.rss);
		RelativeLayout layoutRSS = (RelativeLayout) findViewById(R.id.layoutAboCount);
		layoutRSS.setBackgroundDrawable(rss);
		txtAboCount.setText("");
		adapter.setLoginElement(loginElement);
        mViewPager.setAdapter(adapter);
	}
	
	/**
	 * Handles btnSettings and the two badge areas. It needs a network connection and a logged-in
	 * user, saves the login, then opens the chosen page in WebViewController.
	 */
	public void onClick(View v) {
		String url = "";
		if (NetworkConnection.connected(Home.this)){
			if (loginElement.isLoggedIn()){
				
				BMWAccount.setLogin(loginElement);
				BMWAccount.saveLogin(Home.this);
				int id = v.getId();
				if (id == R.id.btnSettings){
					url = "http://www.carportal.example/index.php?str_mode=settings";
				}else if (id == R.id.layoutPNCount){
					url = "http://www.carportal.example/index.php?str_mode=messagebox";
				}else if (id == R.id.layoutAboCount){
					url = "http://www.carportal.example/index.php?str_mode=overview";
				}
				
					Intent intent = new Intent(Home.this, WebViewController.class);
					intent.putExtra("url", url);
	
					startActivityForResult(intent, 0);

				
			}else{
				AlertDialog.Builder dlgNotLoggedIn = new AlertDialog.Builder(this);

				dlgNotLoggedIn.setMessage("Für diese Funktion müssen Sie eingeloggt sein");
				dlgNotLoggedIn.setTitle("Nicht eingeloggt!");
				dlgNotLoggedIn.setPositiveButton("Ok", null);
				dlgNotLoggedIn.setCancelable(true);
				dlgNotLoggedIn.create().show();
			}
		}else{
			

			AlertDialog.Builder dlgAlert = new AlertDialog.Builder(Home.this);
			dlgAlert.setMessage("Eine Internetverbindung ist erforderlich");
			dlgAlert.setTitle("Keine Internetverbindung");
			dlgAlert.setPositiveButton("OK", null);
			dlgAlert.setCancelable(true);
			dlgAlert.create().show();    
		}
	}
	
	public void showAlert(){
		AlertDialog.Builder dlgAlert = new AlertDialog.Builder(this);
		dlgAlert.setMessage("Eine Internetverbindung ist erforderlich");
		dlgAlert.setTitle("Keine Internetverbindung");
		dlgAlert.setPositiveButton("OK", null);
		dlgAlert.setCancelable(true);
		dlgAlert.create().show();  
	}
	
	/**
	 * The settings item goes through the same network and login checks as btnSettings. itemBeenden
	 * ends the whole process through System.exit(0). Every item, known or not, is reported as
	 * handled.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		String url = "";
	    // Handle item selection
	    switch (item.getItemId()) {
	        case R.id.menu_settings:
	        	if (NetworkConnection.connected(Home.this)){
					if (loginElement.isLoggedIn()){
						url = "http://www.carportal.example/index.php?str_mode=settings";
													
						Intent intent = new Intent(Home.this, WebViewController.class);
						intent.putExtra("url", url);
		
						startActivityForResult(intent, 0);
						
					}else{
						AlertDialog.Builder dlgNotLoggedIn = new AlertDialog.Builder(this);

						dlgNotLoggedIn.setMessage("Für diese Funktion müssen Sie eingeloggt sein");
						dlgNotLoggedIn.setTitle("Nicht eingeloggt!");
						dlgNotLoggedIn.setPositiveButton("Ok", null);
						dlgNotLoggedIn.setCancelable(true);
						dlgNotLoggedIn.create().show();
					}
				}else{
					AlertDialog.Builder dlgAlert = new AlertDialog.Builder(Home.this);
					dlgAlert.setMessage("Eine Internetverbindung ist erforderlich");
					dlgAlert.setTitle("Keine Internetverbindung");
					dlgAlert.setPositiveButton("OK", null);
					dlgAlert.setCancelable(true);
					dlgAlert.create().show();    
				}
	            return true;
	        case R.id.itemBeenden:
	            System.exit(0);
	            return true;
	        default:
	            return true;
	    }
	    
	}
	
	/**
	 * Called for each page i that the adapter builds: page 0, then page 1, while the pager shows
	 * page 0. The position read by the btnPC toggle and its icon are set to the other page.
	 */
	public void setPagePosition(int i){
		Log.i("PAGE Position", ""+i);
		position = 1 - i;
		Button btnPC = (Button) findViewById(R.id.btnPC);
    	Resources res = getResources();
    	Drawable drawable;
    	if (i == 0){
    		drawable = res.getDrawable(R.drawable.pc2);
    	}else{
    		drawable = res.getDrawable(R.drawable.pc1);
    	}
		btnPC.setBackgroundDrawable(drawable);
	}
	
	/**
	 * Makes the grid buttons square by setting each height to a width. The width is measured once
	 * from btnMagazin and cached in the static BMWService.buttonWidth, where 0 means not yet
	 * measured. It is then passed to the adapter. This runs on every focus change, both gained and
	 * lost.
	 */
	public void onWindowFocusChanged (boolean hasFocus){
		super.onWindowFocusChanged(hasFocus);
		Button btnMagazin = (Button) findViewById(R.id.btnMagazin);
		int width;
		if (BMWService.buttonWidth == 0){
			width = btnMagazin.getWidth();
			BMWService.buttonWidth = btnMagazin.getWidth();
		}else{
			width = BMWService.buttonWidth;
		}
		btnMagazin.setHeight(width);
		
		Button btnForum = (Button) findViewById(R.id.btnForum);
		btnForum.setHeight(width);
		
		Button btnSuche = (Button) findViewById(R.id.btnSuche);
		btnSuche.setHeight(width);
		
		Button btnTreffen = (Button) findViewById(R.id.btnTreffen);
		btnTreffen.setHeight(width);
		
		Button btnHilfe = (Button) findViewById(R.id.btnHilfe);
		btnHilfe.setHeight(width);
		
		Button btnFotos = (Button) findViewById(R.id.btnFotos);
		btnFotos.setHeight(width);
		
		Button btnNice = (Button) findViewById(R.id.btnNice);
		btnNice.setHeight(width);
		
		Button btnAnzeigen = (Button) findViewById(R.id.btnAnzeigen);
		btnAnzeigen.setHeight(width);
		Log.i("BUTTONBREITE", "BREITE : "+width);
		btnLogin = (Button) findViewById(R.id.btnLogin);
		btnLogin.setHeight(width);
		adapter.setButtonWidth(width);
	}
	
	/**
	 * Without network it does nothing. On a "Load" thread it fetches the events and stores them
	 * through BMWAccount.saveEvents; a failure is only logged.
	 */
	public void loadEvents(){
		Log.i("LOADEVENTS", "LOADEVENTS");
		
		if (NetworkConnection.connected(Home.this)){
			final Context home = this;
			Thread thread = new Thread(null, new Runnable(){
			    public void run(){
			         BMWService service = new BMWService();
			         
			         try{
			        	 ArrayList<EventElement> events = service.getEvents();
			        	 Log.i("EVENTS loaded", "Anzahl : "+events.size());
			        	 				        	 
			        	 BMWAccount.saveEvents(home, events);

			         }catch (Exception e){
			        	 Log.i("EVENTS", "Fehler");
			         }
			    }
			},"Load");
			thread.start();
		}
        
	}
	
	public void onLowMemory(){}
	
	/**
	 * Writes the static session strings that onCreate reads back when the activity is recreated.
	 */
	public void onSaveInstanceState(Bundle savedInstanceState) {
	  super.onSaveInstanceState(savedInstanceState);
	  savedInstanceState.putString("AUTH", BMWService.AUTH);
	  savedInstanceState.putString("F_TYPE", BMWService.F_TYPE);
	  savedInstanceState.putString("MEMBER_ID", BMWService.MEMBER_ID);
	  savedInstanceState.putString("TOPIC_ID", BMWService.TOPIC_ID);
	  
	  savedInstanceState.putString("TSTAMP", BMWService.TSTAMP);
	  savedInstanceState.putString("token", BMWService.token);
	}
	
}
