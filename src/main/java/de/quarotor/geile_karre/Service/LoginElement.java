/*
 * Holds the login state read from an XML element: user id, error codes, two counters and three GPS
 * flag strings. Buttons and the token are set separately rather than read from the element.
 * deserialize overwrites every field except the token and empties the button list, so setButtons
 * has to run after it. The two button lookups map a position string to that button's link or
 * target.
 */
package de.quarotor.geile_karre.Service;

import java.io.Serializable;
import java.util.ArrayList;

import org.w3c.dom.Element;

public class LoginElement extends AbstractElement implements Serializable{

	private static final long serialVersionUID = 888788888888L;
	private Boolean loggedIn;
	private String token;
	private ArrayList<ButtonElement> Buttons;
	private String UserID, tokenError, loginError, PNCount, AboCount, GPS, netGPS, geoGPS;

	public LoginElement(){
		Buttons = new ArrayList<ButtonElement>();
		loggedIn = false;
		UserID = "";			
		tokenError = "";
		loginError = "";
		PNCount = "";
		AboCount = "";
		GPS = "0";
		netGPS = "0";
		geoGPS = "0";
	}

	@Override
	public void deserialize(Element element) {
		Buttons = new ArrayList<ButtonElement>();
		UserID = element.getAttribute("UserID");	
		tokenError = element.getAttribute("tokenError");
		loginError = element.getAttribute("loginError");
		// A missing attribute comes back as an empty string from DOM, so only an explicit "0"
		// marks the user as logged in.
		if(loginError.equals("0")){
			loggedIn = true;
		}else{
			loggedIn = false; 
		}
		PNCount = element.getAttribute("PNCount");
		// The attribute is spelled "ABOCount", not "AboCount".
		AboCount = element.getAttribute("ABOCount");
		GPS = element.getAttribute("setGPS");
		netGPS = element.getAttribute("setNetGPS");
		geoGPS = element.getAttribute("setGeoGPS");
	}
	
	public void setButtons(ArrayList<ButtonElement> Buttons){
		this.Buttons = Buttons;
	}
	
	public ArrayList<ButtonElement> getButtons() {
		return Buttons;
	}

	public String getUserID() {
		return UserID;
	}

	public String getTokenError() {
		return tokenError;
	}

	public String getLoginError() {
		return loginError;
	}
	
	public String getPNCount() {
		return PNCount;
	}

	public String getAboCount() {
		return AboCount;
	}

	public Boolean isLoggedIn() {
		return loggedIn;
	}
	
	public void setLoggedIn(Boolean loggedIn) {
		this.loggedIn = loggedIn;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getToken() {
		return token;
	}
	
	public String getGPS() {
		return GPS;
	}
	
	public String getNetGPS() {
		return netGPS;
	}
	
	public String getGeoGPS() {
		return geoGPS;
	}
	
	@Override
	public String toString() {
		// Only the user id is included, e.g. LoginElement [Name = "42"].
		String res = LoginElement.class.getName() + " [";
		
		String anrede = "Name = \"" + this.UserID + "\"";
		res += anrede ;
		
		res += "]";
		return res;
	}
	



	public String getURLForButton(String pos) {
		// The first button whose position matches wins; without a match the result is an empty
		// string.
		for(int i = 0; i<Buttons.size(); i++){
			if(Buttons.get(i).getPos().equals(pos)){
				return Buttons.get(i).getLink();
			}
		}
		return "";
	}
	
	public String getTypeForButton(String pos) {
		for(int i = 0; i<Buttons.size(); i++){
			if(Buttons.get(i).getPos().equals(pos)){
				return Buttons.get(i).getTarget();
			}
		}
		// Falls back to "App" when no button has this position.
		return "App";
	}
}
