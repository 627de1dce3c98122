/*
 * Content provider used only as an app-start hook. Its onCreate finds its own manifest entry,
 * reads that entry's meta-data and passes it to AppInitializer, which initializes the components
 * named there. Each data method throws, so the provider serves no queries.
 */
package app.startup;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;

import androidx.startup.StartupException;

// Runs the initializers named in its manifest meta-data when the app starts.
public class StartupProvider extends ContentProvider {
    @Override
    public boolean onCreate() {
        try {
            // Building the name from getClass makes a subclass look up its own manifest entry.
            ComponentName name = new ComponentName(getContext(), getClass());
            AppInitializer.getInstance(getContext()).discoverAndInitialize(
                    getContext().getPackageManager().getProviderInfo(name, PackageManager.GET_META_DATA).metaData);
        } catch (PackageManager.NameNotFoundException e) {
            // onCreate cannot throw a checked exception, so a missing provider entry becomes an
            // unchecked StartupException and fails startup.
            throw new StartupException(e);
        }
        // true reports that the provider loaded.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        throw new IllegalStateException("Not allowed.");
    }

    @Override
    public String getType(Uri uri) {
        throw new IllegalStateException("Not allowed.");
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new IllegalStateException("Not allowed.");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new IllegalStateException("Not allowed.");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new IllegalStateException("Not allowed.");
    }
}
