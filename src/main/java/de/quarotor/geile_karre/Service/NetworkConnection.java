/*
 * Reports whether the mobile or Wi-Fi network is in the CONNECTED state. An exception while
 * checking one network type, such as a null NetworkInfo on a device without it, counts as not
 * connected for that type.
 */
package de.quarotor.geile_karre.Service;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkConnection {
	
	public static boolean connected(Context ctx){
		
		boolean con3G = false;
		boolean conWLAN = false;
		ConnectivityManager conMan = (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
	
		//check auf 3G
		try{
			if(conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED){
				con3G = true;
			}
		}
		catch(Exception e){}
		
		//check auf WLAN
		try{
			if(conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED){
				conWLAN = true;
			}
		}
		catch(Exception e){}
		
		if(con3G || conWLAN){
			return true;
		}else{
			return false;
		}
	}
}
