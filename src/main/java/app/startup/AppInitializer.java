/*
 * Reads initializer classes from a provider's metadata bundle and runs each androidx.startup
 * Initializer at most once, after the initializers it depends on, keeping each created object in a
 * map. A single process-wide instance is created lazily by getInstance, using double-checked
 * locking on a shared lock. discoverAndInitialize collects every metadata key whose value equals
 * the androidx_startup string resource and that names an Initializer class, then passes each one
 * to initializeComponent. initializeComponent works depth-first through dependencies and uses a
 * set of classes still in progress to detect cycles. The maps and sets are plain HashMap/HashSet
 * with no locking of their own.
 */
package app.startup;

import android.content.Context;
import android.os.Bundle;
import android.os.Trace;

import androidx.startup.Initializer;
import androidx.startup.StartupException;

import com.relaxtunnel.vpn.R;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class AppInitializer {
    /**
     * Guards creation of the singleton; instance is volatile so the unlocked first check sees a
     * fully constructed object.
     */
    public static final Object lock = new Object();
    public static volatile AppInitializer instance;

    /**
     * Holds the application context rather than the caller's, so the long-lived singleton does not
     * keep an Activity or Service reachable.
     */
    public final Context context;

    /**
     * Maps an initializer class to what its create returned; containsKey, not a null check, marks
     * a class as done, so a null result still counts as initialized.
     */
    public final Map<Class<?>, Object> initializedComponents;

    /**
     * Accumulates across calls to discoverAndInitialize; classes found earlier are run again
     * through initializeComponent, which returns their cached result.
     */
    public final Set<Class<? extends Initializer<?>>> discoveredComponents;


    public AppInitializer(Context context) {
        this.context = context.getApplicationContext();
        this.discoveredComponents = new HashSet<>();
        this.initializedComponents = new HashMap<>();
    }

    /**
     * Only the first call's context is used; later callers get the same instance whatever context
     * they pass.
     */
    public static AppInitializer getInstance(Context context) {
        if (AppInitializer.instance == null) {
            synchronized (AppInitializer.lock) {
                if (AppInitializer.instance == null) {
                    AppInitializer.instance = new AppInitializer(context);
                }
            }
        }
        return AppInitializer.instance;
    }

    @SuppressWarnings("unchecked")
    public void discoverAndInitialize(Bundle providerMetadata) {
        // A metadata entry is treated as an initializer only when its value equals this resource
        // string.
        String startupKey = context.getString(R.string.androidx_startup);
        // With a null bundle nothing is discovered and no initializer runs.
        if (providerMetadata != null) {
            try {
                // One in-progress set is shared by every top-level component, so a cycle is
                // detected across the whole walk.
                Set<Class<?>> initializing = new HashSet<>();
                Set<String> keys = providerMetadata.keySet();
                for (String key : keys) {
                    // Non-string values come back as the null default, fail the equals check, and
                    // are skipped.
                    String value = providerMetadata.getString(key, null);
                    if (startupKey.equals(value)) {
                        // A key naming a missing class ends discovery with a StartupException; a
                        // class that exists but is not an Initializer is skipped silently.
                        Class<?> clazz = Class.forName(key);
                        if (Initializer.class.isAssignableFrom(clazz)) {
                            Class<? extends Initializer<?>> component =
                                    (Class<? extends Initializer<?>>) clazz;
                            discoveredComponents.add(component);
                        }
                    }
                }

                // HashSet order is unspecified, so order between independent initializers is not
                // fixed; dependencies are ordered by the recursion, not by this loop.
                for (Class<? extends Initializer<?>> component : discoveredComponents) {
                    initializeComponent(component, initializing);
                }
            } catch (ClassNotFoundException exception) {
                throw new StartupException(exception);
            }
        }
    }

    /**
     * Returns the cached result when the class was already created; otherwise creates it and its
     * dependencies first. The cast to T is unchecked.
     */
    public final <T> T initializeComponent(Class<? extends Initializer<?>> component,
                              Set<Class<?>> initializing) {
        boolean traceEnabled = androidx.tracing.Trace.isEnabled();
        try {
            if (traceEnabled)
                Trace.beginSection(component.getSimpleName());
            // Finding the class already in progress means a dependency chain led back to it.
            // Example: A depends on B and B depends on A; A is added, B is added, then B's
            // dependency A is found here. The enclosing frame's catch wraps this in
            // StartupException.
            if (initializing.contains(component)) {
                String message = String.format(
                        "Cannot initialize %s. Cycle detected.", component.getName()
                );
                throw new IllegalStateException(message);
            }

            Object result;
            if (!initializedComponents.containsKey(component)) {
                // Marked before construction so that any recursive visit back to this class hits
                // the cycle check.
                initializing.add(component);
                try {
                    // Requires an accessible no-argument constructor; reflection failures are
                    // wrapped below like any other error.
                    Initializer<?> instance =
                            component.getDeclaredConstructor().newInstance();
                    List<Class<? extends Initializer<?>>> dependencies =
                            instance.dependencies();
                    if (!dependencies.isEmpty()) {
                        for (Class<? extends Initializer<?>> dependency : dependencies) {
                            // Dependencies that are already created are not revisited.
                            if (!initializedComponents.containsKey(dependency)) {
                                initializeComponent(dependency, initializing);
                            }
                        }
                    }

                    // Runs only after every dependency has been created, so create can rely on
                    // them.
                    result = instance.create(context);
                    initializing.remove(component);
                    initializedComponents.put(component, result);
                } catch (Throwable throwable) {
                    // Catches every Throwable, including a cycle exception from a deeper frame,
                    // and rethrows it as StartupException.
                    throw new StartupException(throwable);
                }
            } else {
                result = initializedComponents.get(component);
            }
            //noinspection unchecked
            return (T) result;
        } finally {
            Trace.endSection();
        }
    }

}
