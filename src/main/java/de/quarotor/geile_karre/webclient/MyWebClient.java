package de.quarotor.geile_karre.webclient;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import de.quarotor.geile_karre.Service.BMWService;
import de.quarotor.geile_karre.Service.LoginElement;
import de.quarotor.geile_karre.Service.NetworkConnection;
import de.quarotor.geile_karre.WebViewController;

import java.net.MalformedURLException;
import java.net.URL;

public class MyWebClient extends WebViewClient {

	private WebViewController wvc;

	public MyWebClient(WebViewController wvc) {
		super();
		this.wvc = wvc;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		
		
		// If the URL cannot be parsed, the whole string stands as the host, so it normally fails
		// the portal check and opens externally.
		String host = url;
		try
		{
		URL jURL=new URL(url);
		host=jURL.getHost();
		}
		catch(MalformedURLException e)
		{
			e.printStackTrace();
		}

		if(!isPortalHost(host)){			
			Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
			wvc.startActivity(intent);
			
		}else{		

			Log.i("WEBVIEW", "shoulOverRide");
		
			if(url.startsWith("market://")){
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				wvc.startActivity(intent);
			}else {
				if(url.startsWith("http://img.carportal.example/upload/pop_upload.asp")){
					wvc.uploadPicture(url);
				}else{				
					if(url.startsWith("http://www.carportal.example/mobile/scanner.php")){
						wvc.startScanner();
					}else{
						// A failed login refresh is ignored and the page still loads.
						if(NetworkConnection.connected(wvc)){
							BMWService bmw = new BMWService();
							
							try {
								LoginElement le = bmw.reloadLogin(true);
								wvc.updateGUI(le);
							} catch (Exception e) {
								
							}
						}
						Log.i("WEBVIEW", "LOADURL");
						wvc.showLadescreen();
						view.loadUrl(url);
					}
				}
			}
		}

		return true;
	}

	private static boolean isPortalHost(String host) {
		if (host == null) {
			return false;
		}
		// Locale.ROOT keeps locale-specific case rules out of the comparison.
		String h = host.toLowerCase(java.util.Locale.ROOT);
		// Matches the exact domain or any subdomain, e.g. "img.carportal.example", but not
		// "xcarportal.example".
		return h.equals("carportal.example") || h.endsWith(".carportal.example");
	}

	@Override
	public void onLoadResource(WebView view, String url) {

		if (url.startsWith("market://")) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			wvc.startActivity(intent);
			// Closes the controller activity after the handoff.
			wvc.finish();

		} else {
			super.onLoadResource(view, url);
		}
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		Log.i("WEBVIEW", "finished loading");
		wvc.removeLadescreen();
	}

}
