/*
 * Reads and writes the app's connection settings in the shared preferences file that
 * AppPreferences returns. The preferences and editor are static, so each constructor call replaces
 * them for every user of the class. No getter works until one PrefStore has been built.
 */
package app.ssl;

import android.content.Context;
import android.content.SharedPreferences;

import prefs.AppPreferences;

public class PrefStore {
    public static final String CONFIG = "config";
    public static final String SERVER = "server";
    public static final String REMOTE = "remote";
    public static final String USERNAME = "username";
    public static final String PASSWORD = "password";
    public static final String STORED_CREDENTIALS = "stored_credentials";
    public static final String UDP_MODE = "udp_mode";
    public static SharedPreferences prefs;
    public static SharedPreferences.Editor editor;

    public PrefStore(Context context) {
        prefs = AppPreferences.get(context);
        editor = prefs.edit();
    }

    public String loadConfig() {
        // An unset config reads as the empty JSON object "{}".
        return prefs.getString(CONFIG, "{}");
    }

    public String getConf() {
        return loadConfig();
    }

    public boolean useStoredCredentials() {
        return prefs.getBoolean(STORED_CREDENTIALS, false);
    }

    public String getUsername() {
        return prefs.getString(USERNAME, "");
    }

    public String getPassword() {
        return prefs.getString(PASSWORD, "");
    }

    public void putRemote(String remote) {
        // apply writes to disk in the background, but this prefs object sees the new value at
        // once.
        editor.putString(REMOTE, remote).apply();
    }

    public void selectServer(String server) {
        editor.putString(SERVER, server).apply();
    }

    public boolean isUdpMode() {
        return prefs.getBoolean(UDP_MODE, false);
    }
}
