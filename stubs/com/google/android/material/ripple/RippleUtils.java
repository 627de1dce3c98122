// Stand-in for material's RippleUtils: a ripple needs a colour list, transparent when none is given.
package com.google.android.material.ripple;

import android.content.res.ColorStateList;

public class RippleUtils {
    public static ColorStateList sanitizeRippleColor(ColorStateList color) {
        return color != null ? color : ColorStateList.valueOf(0);
    }
}
