/*
 * Converts a Serializable value to text and back: Java serialization writes it to bytes, which are
 * then Base64-encoded, and deserialize reverses both steps. Every failure reaches the caller as an
 * IOException.
 */
package de.quarotor.geile_karre.Daten;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Turns a Serializable object into a String for SharedPreferences, and back.
 */
public class ObjectSerializer {

	/**
	 * A value that holds something not serializable ends in an IOException.
	 */
	public static String serialize(Serializable obj) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(obj);
		out.close();
		// NO_WRAP keeps the text on one line, and deserialize must decode with the same flag.
		return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
	}

	/**
	 * An empty string gives null; a string that holds no object ends in an IOException.
	 */
	public static Object deserialize(String str) throws IOException {
		// Null is treated like the empty string, so a preference that was never written reads as
		// no object.
		if (str == null || str.length() == 0) {
			return null;
		}
		// Bad Base64 raises IllegalArgumentException and an unknown class raises
		// ClassNotFoundException; both are rethrown as IOException so callers catch a single type.
		try {
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(str, Base64.NO_WRAP)));
			return in.readObject();
		} catch (ClassNotFoundException e) {
			throw new IOException(e.toString());
		} catch (IllegalArgumentException e) {
			throw new IOException(e.toString());
		}
	}
}
