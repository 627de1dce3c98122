// Stand-in for material's Shapeable.
package com.google.android.material.shape;

public interface Shapeable {
    void setShapeAppearanceModel(ShapeAppearanceModel model);

    ShapeAppearanceModel getShapeAppearanceModel();
}
