package app.startup;

import android.content.Context;

import java.util.Collections;
import java.util.List;

import app.ssl.PrefStore;

// Sets PrefStore's shared preferences before any screen or service reads them.
public class PrefStoreInitializer implements StartupComponent<PrefStore> {
    @Override
    public PrefStore create(Context context) {
        return new PrefStore(context);
    }

    @Override
    public List<Class<? extends StartupComponent<?>>> dependencies() {
        return Collections.singletonList(PreferencesInitializer.class);
    }
}
