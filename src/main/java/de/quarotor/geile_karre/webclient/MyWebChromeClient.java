/*
 * Routes a WebView's load progress and file-upload requests to the WebViewController. Progress
 * reaching 100 triggers onRefreshComplete. Every openFileChooser overload ends in the one-argument
 * version. That version stores the upload callback on the controller and opens an image chooser,
 * whose result reaches the controller under request code 88.
 */
package de.quarotor.geile_karre.webclient;

import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import de.quarotor.geile_karre.WebViewController;

public class MyWebChromeClient extends WebChromeClient {
	
	private WebViewController wvc;
	
	public void onProgressChanged(WebView view, int progress) {
		 if (progress == 100) {
			wvc.onRefreshComplete();
       	}
	 }
	
	public MyWebChromeClient(WebViewController wvc) {
		super();
		this.wvc = wvc;
	}
	
	@Override
	public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
		// acceptType and capture are ignored; the chooser always asks for images.
		openFileChooser(uploadMsg);
	}
	
	public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType ) {
		openFileChooser(uploadMsg);
	}
	
	public void openFileChooser(ValueCallback<Uri> uploadMsg) {
		wvc.setmUploadMessage(uploadMsg);
		Intent i = new Intent(Intent.ACTION_GET_CONTENT); 
		i.addCategory(Intent.CATEGORY_OPENABLE); 
		i.setType("image/*"); 
		wvc.startActivityForResult( Intent.createChooser( i, "File Chooser" ),88);
	}
	
	
}
