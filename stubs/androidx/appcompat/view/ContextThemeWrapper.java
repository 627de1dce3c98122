// Stand-in for appcompat's ContextThemeWrapper, on the platform's: it keeps its theme resource.
package androidx.appcompat.view;

import android.content.Context;

public class ContextThemeWrapper extends android.view.ContextThemeWrapper {
    public final int mThemeResource;

    public ContextThemeWrapper(Context base, int themeResource) {
        super(base, themeResource);
        this.mThemeResource = themeResource;
    }
}
