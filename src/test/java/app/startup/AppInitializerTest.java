/*
 * Robolectric tests of the startup chain. One checks that StartupProvider builds the components
 * listed in the manifest together with their dependencies; the other checks that a dependency
 * cycle is refused.
 */
package app.startup;

import static org.junit.Assert.*;

import android.content.Context;

import androidx.startup.Initializer;
import androidx.startup.StartupException;

import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.ssl.PrefStore;

@RunWith(RobolectricTestRunner.class)
public class AppInitializerTest {
    /**
     * First and Second each list the other as a dependency, which forms a two-class cycle.
     */
    public static class First implements Initializer<Object> {
        public Object create(Context context) { return this; }
        public List<Class<? extends Initializer<?>>> dependencies() { return Collections.singletonList(Second.class); }
    }

    public static class Second implements Initializer<Object> {
        public Object create(Context context) { return this; }
        public List<Class<? extends Initializer<?>>> dependencies() { return Collections.singletonList(First.class); }
    }

    @Test
    public void theManifestProviderInitializesComponentsDependenciesFirst() {
        // Creating the provider runs its onCreate, which is what triggers initialization here.
        org.robolectric.Robolectric.setupContentProvider(StartupProvider.class);
        // The initializer is read straight from the static instance field after the provider ran.
        AppInitializer initializer = AppInitializer.instance;
        assertNotNull(initializer);
        // Components are keyed by initializer class, and PrefStoreInitializer's result is the
        // PrefStore it built.
        assertTrue(initializer.initializedComponents.get(PrefStoreInitializer.class) instanceof PrefStore);
        assertNotNull(initializer.initializedComponents.get(PreferencesInitializer.class));
        // Building that PrefStore set the static preferences.
        assertNotNull(PrefStore.prefs);
    }

    @Test
    public void aCycleIsRefused() {
        AppInitializer initializer = new AppInitializer(RuntimeEnvironment.getApplication());
        // The call starts from an empty set, so the cycle is found while resolving First's
        // dependency chain. The cause's message must mention "Cycle detected".
        StartupException e = assertThrows(StartupException.class, () -> initializer.initializeComponent(First.class, new HashSet<>()));
        assertTrue(String.valueOf(e.getCause().getMessage()).contains("Cycle detected"));
    }
}
