package app.startup;

import android.content.Context;

import androidx.startup.Initializer;

import java.util.Collections;
import java.util.List;

import app.ssl.PrefStore;

// Sets PrefStore's shared preferences before any screen or service reads them.
public class PrefStoreInitializer implements Initializer<PrefStore> {
    @Override
    public PrefStore create(Context context) {
        return new PrefStore(context);
    }

    @Override
    public List<Class<? extends Initializer<?>>> dependencies() {
        return Collections.singletonList(PreferencesInitializer.class);
    }
}
