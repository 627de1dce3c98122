// Stand-in for androidx.core's ContextCompat.Api24Impl, on the platform's Context.
package androidx.core.content;

import android.content.Context;

import java.io.File;

public class ContextCompat {
    public static class Api24Impl {
        public static File getDataDir(Context context) {
            return context.getDataDir();
        }
    }
}
