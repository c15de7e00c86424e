/*
 * Keeps an in-memory map from cookie name to cookie and mirrors it into a private preferences
 * file. Each cookie is stored as a serialized string under "cookie_" plus its name, and a
 * comma-joined list of all names is stored under "names". The constructor rebuilds the map from
 * that list and then drops expired entries. addCookie and clearExpired each rewrite the entry and
 * the name list in one commit, and clear wipes the whole file.
 */
package de.quarotor.geile_karre.Daten;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;

/**
 * A CookieStore whose cookies survive a restart of the app: each is kept in the app's
 * SharedPreferences with its name, value, domain, path and expiry. A cookie is known by its name,
 * so a new one replaces a stored one of the same name.
 */
public class PersistentCookieStore implements CookieStore {

	private static final String PREFS = "CookiePrefsFile";
	private static final String NAMES = "names";
	private static final String COOKIE_PREFIX = "cookie_";

	private final SharedPreferences prefs;
	private final ConcurrentHashMap<String, Cookie> cookies = new ConcurrentHashMap<String, Cookie>();

	public PersistentCookieStore(Context ctx) {
		prefs = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		// Splitting an empty string gives no names, so a first start loads nothing; a listed name
		// whose entry is missing reads as "", deserializes to null and is skipped.
		for (String name : TextUtils.split(prefs.getString(NAMES, ""), ",")) {
			try {
				Cookie cookie = (Cookie) ObjectSerializer.deserialize(prefs.getString(COOKIE_PREFIX + name, ""));
				if (cookie != null) {
					cookies.put(name, cookie);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		clearExpired(new Date());
	}

	public void addCookie(Cookie cookie) {
		String name = cookie.getName();
		// Only name, value, domain, path and expiry are copied into a BasicClientCookie, which is
		// what gets serialized; other attributes of the given cookie are not kept.
		BasicClientCookie copy = new BasicClientCookie(name, cookie.getValue());
		copy.setDomain(cookie.getDomain());
		copy.setPath(cookie.getPath());
		copy.setExpiryDate(cookie.getExpiryDate());

		SharedPreferences.Editor editor = prefs.edit();
		// An expired cookie deletes any stored cookie of that name instead of being added; a
		// cookie with no expiry date is never expired, so session cookies are stored too.
		if (copy.isExpired(new Date())) {
			cookies.remove(name);
			editor.remove(COOKIE_PREFIX + name);
		} else {
			cookies.put(name, copy);
			try {
				editor.putString(COOKIE_PREFIX + name, ObjectSerializer.serialize(copy));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// The name list is rebuilt from the map's keys every time, so it always matches what was
		// just put or removed.
		editor.putString(NAMES, TextUtils.join(",", cookies.keySet()));
		editor.commit();
	}

	public List<Cookie> getCookies() {
		return new ArrayList<Cookie>(cookies.values());
	}

	public boolean clearExpired(Date date) {
		boolean cleared = false;
		SharedPreferences.Editor editor = prefs.edit();
		// Removing while iterating is allowed here because ConcurrentHashMap iterators never throw
		// ConcurrentModificationException.
		for (Cookie cookie : cookies.values()) {
			if (cookie.isExpired(date)) {
				cookies.remove(cookie.getName());
				editor.remove(COOKIE_PREFIX + cookie.getName());
				cleared = true;
			}
		}
		// Preferences are written only when something was removed.
		if (cleared) {
			editor.putString(NAMES, TextUtils.join(",", cookies.keySet()));
			editor.commit();
		}
		return cleared;
	}

	public void clear() {
		cookies.clear();
		prefs.edit().clear().commit();
	}
}
