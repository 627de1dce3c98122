/*
 * Startup initializer that yields the app's shared preferences. It has no dependencies, so it can
 * run first, and PrefStoreInitializer lists it as its dependency.
 */
package app.startup;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.startup.Initializer;

import java.util.Collections;
import java.util.List;

import prefs.AppPreferences;

public class PreferencesInitializer implements Initializer<SharedPreferences> {
    @Override
    public SharedPreferences create(Context context) {
        return AppPreferences.get(context);
    }

    @Override
    public List<Class<? extends Initializer<?>>> dependencies() {
        return Collections.emptyList();
    }
}
