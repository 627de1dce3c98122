/*
 * Returns a context themed with the materialThemeOverlay style named in a view's attributes, then
 * reapplies any theme attribute from the same attributes on top, so a per-view theme still wins
 * over the overlay.
 */
package app.ui.theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.relaxtunnel.vpn.R;

import androidx.appcompat.view.ContextThemeWrapper;

public class ThemeOverlayHelper {
    public static final int[] themeAttrs = new int[]{android.R.attr.theme, R.attr.theme};
    public static final int[] materialThemeOverlayAttrs = new int[]{R.attr.materialThemeOverlay};

    public static Context wrapContext(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray materialTheme = context.obtainStyledAttributes(attrs, materialThemeOverlayAttrs, defStyleAttr, defStyleRes);
        // Zero means no overlay was set, which returns the caller's context unchanged.
        int materialThemeOverlayId = materialTheme.getResourceId(0, 0);
        materialTheme.recycle();

        // If we're already wrapped or there is nothing to wrap with, no-op.
        boolean alreadyWrapped = (context instanceof ContextThemeWrapper) && (((ContextThemeWrapper) context).mThemeResource == materialThemeOverlayId);
        if (materialThemeOverlayId == 0 || alreadyWrapped) {
            return context;
        }

        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(context, materialThemeOverlayId);

        // Check if we need to attach theme attributes to the new theme wrapper.
        TypedArray themeArray = context.obtainStyledAttributes(attrs, themeAttrs);
        // Indexes follow themeAttrs: 1 is the app theme attribute and 0 is android:theme.
        int appTheme = themeArray.getResourceId(1, 0);
        int androidTheme = themeArray.getResourceId(0, 0);
        themeArray.recycle();

        // When both are set, android:theme is applied and the app attribute is ignored.
        int theme = androidTheme != 0 ? androidTheme : appTheme;
        if (theme != 0) {
            // force is true, so the theme's values replace any the overlay already set for the
            // same attributes.
            contextThemeWrapper.getTheme().applyStyle(theme, true);
        }

        return contextThemeWrapper;
    }
}
