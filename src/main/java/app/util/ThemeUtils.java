/*
 * Reads a boolean attribute from the context's theme, following references. A missing attribute,
 * or one of another type, returns defaultValue.
 */
package app.util;

import android.content.Context;
import android.util.TypedValue;

public class ThemeUtils {
    public static boolean getBoolean(Context context, int attr, boolean defaultValue) {
        TypedValue value = new TypedValue();
        if (context.getTheme().resolveAttribute(attr, value, true) && value.type == TypedValue.TYPE_INT_BOOLEAN) {
            return value.data != 0;
        }
        return defaultValue;
    }
}
