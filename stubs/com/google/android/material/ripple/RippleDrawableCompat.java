// Stand-in for material's RippleDrawableCompat, the ripple layer before API 21: a shaped drawable.
package com.google.android.material.ripple;

import com.google.android.material.shape.MaterialShapeDrawable;
import com.google.android.material.shape.ShapeAppearanceModel;

public class RippleDrawableCompat extends MaterialShapeDrawable {
    public RippleDrawableCompat(ShapeAppearanceModel model) {
        super(model);
    }
}
