/*
 * Keeps the app's login state in a static LoginElement and stores it, the event list and a map of
 * PendingIntents as serialized strings in one private SharedPreferences file. Each save serializes
 * with ObjectSerializer under its own key. If that fails, it writes a serialized empty object
 * instead, so the key always holds something the matching load can decode. Each load falls back to
 * an empty object both when the key is absent and when decoding throws IOException. init must run
 * before getLogin is relied on, since it fills the shared field from storage.
 */
package de.quarotor.geile_karre.Daten;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import de.quarotor.geile_karre.Service.EventElement;
import de.quarotor.geile_karre.Service.LoginElement;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * All members are static, so callers use them without creating an instance.
 */
public class BMWAccount extends Activity {

    /**
     * Shared current login, replaced as a whole by init, setLogin and loadLogin and written out by
     * saveLogin.
     */
    public static LoginElement login;

    public static void init(Context ctx) {
        login = new LoginElement();
        loadLogin(ctx);
        // If the stored value deserializes to null, this fresh element keeps getLogin non-null
        // after init.
        if (login == null) {
            login = new LoginElement();
        }
    }

    public static LoginElement getLogin() {
        return login;
    }

    public static void setLogin(LoginElement myLogin) {
        login = myLogin;
    }
    public static void saveLogin(Context ctx) {

        SharedPreferences settings = ctx.getSharedPreferences("GKEinstellungen", Activity.MODE_PRIVATE); // getting preferences
        SharedPreferences.Editor editor = settings.edit();

        try {
            editor.putString("login", ObjectSerializer.serialize(login));
        } catch (IOException e) {
            e.printStackTrace();

            try {
                // The fallback keeps the key decodable by loadLogin when the current login cannot
                // be serialized.
                editor.putString("login", ObjectSerializer.serialize(new LoginElement()));
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }

        // commit writes synchronously; its boolean result is not checked.
        editor.commit();
    }

    public static void saveEvents(Context ctx, ArrayList<EventElement> events) {
            SharedPreferences settings = ctx.getSharedPreferences("GKEinstellungen", Activity.MODE_PRIVATE); // getting preferences
            SharedPreferences.Editor editor = settings.edit();

            try {
                editor.putString("events", ObjectSerializer.serialize(events));
            } catch (IOException e) {
                e.printStackTrace();

                try {
                    editor.putString("events", ObjectSerializer.serialize(new ArrayList<EventElement>()));
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }

            editor.commit();
    }

    public static void loadLogin(Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences("GKEinstellungen", Activity.MODE_PRIVATE); // getting preferences

        try {
            // When no login was ever saved, the default is a serialized empty LoginElement, so a
            // first run yields an empty element rather than a missing one.
            login = (LoginElement) ObjectSerializer.deserialize(settings.getString("login",ObjectSerializer.serialize(new LoginElement())));
        } catch (IOException e) {
            login = new LoginElement();
            e.printStackTrace();
        }
    }

    public static ArrayList<EventElement> loadEvents(Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences("GKEinstellungen", Activity.MODE_PRIVATE); // getting preferences
        ArrayList<EventElement> events;
        try {
            // Unchecked cast: the stored object is taken to be the list written by saveEvents.
            events = (ArrayList<EventElement>) ObjectSerializer.deserialize(settings.getString("events", ObjectSerializer.serialize(new ArrayList<EventElement>())));
        } catch (IOException e) {
            Log.i("BMWAccount", "Events nicht geladen!");
            events =  new ArrayList<EventElement>();
            e.printStackTrace();
        }
        return events;
    }

    public static void saveIntentsMap(Context ctx, HashMap<String,PendingIntent> intentsMap) {
        SharedPreferences settings = ctx.getSharedPreferences("GKEinstellungen", Activity.MODE_PRIVATE); // getting preferences
        SharedPreferences.Editor editor = settings.edit();

        try {
            editor.putString("intentsmap", ObjectSerializer.serialize(intentsMap));
        } catch (IOException e) {
            e.printStackTrace();

            try {
                editor.putString("intentsmap", ObjectSerializer.serialize(new HashMap<String,PendingIntent>()));
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }

        editor.commit();
    }

    public static HashMap<String,PendingIntent> loadIntentsMap(Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences("GKEinstellungen", Activity.MODE_PRIVATE); // getting preferences
        HashMap<String,PendingIntent> intentsMap;
        try {
            // Unchecked cast: the stored object is taken to be the map written by saveIntentsMap;
            // an absent key yields an empty map.
            intentsMap = (HashMap<String,PendingIntent>) ObjectSerializer.deserialize(settings.getString("intentsmap",ObjectSerializer.serialize(new HashMap<String,PendingIntent>())));
        } catch (IOException e) {
            Log.i("BMWAccount","Events nicht geladen!");
            intentsMap =  new HashMap<String,PendingIntent>();
            e.printStackTrace();
        }
        return intentsMap;
    }
}
