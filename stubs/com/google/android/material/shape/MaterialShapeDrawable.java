// Stand-in for material's MaterialShapeDrawable, on the platform's GradientDrawable: its shape model
// (drawableState.shapeAppearanceModel) gives the corner radius, and it keeps its elevation.
package com.google.android.material.shape;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;

/**
 * Maps the model's corner size to a GradientDrawable radius; a null model gives radius 0.
 */
public class MaterialShapeDrawable extends GradientDrawable implements Shapeable {
    public static class DrawableState {
        public ShapeAppearanceModel shapeAppearanceModel;
        public float elevation;
    }

    public final DrawableState drawableState = new DrawableState();

    public MaterialShapeDrawable(ShapeAppearanceModel model) {
        setShapeAppearanceModel(model);
    }

    /**
     * Zeroes elevation and ignores the context, unlike material's elevation overlay setup.
     */
    public void initializeElevationOverlay(Context context) {
        drawableState.elevation = 0;
    }

    public void setElevation(float elevation) {
        drawableState.elevation = elevation;
    }

    @Override
    public void setShapeAppearanceModel(ShapeAppearanceModel model) {
        drawableState.shapeAppearanceModel = model;
        invalidateSelf();
    }

    @Override
    public ShapeAppearanceModel getShapeAppearanceModel() {
        return drawableState.shapeAppearanceModel;
    }

    @Override
    public void invalidateSelf() {
        float radius = drawableState.shapeAppearanceModel == null ? 0 : drawableState.shapeAppearanceModel.cornerSize;
        if (getCornerRadius() != radius) {
            setCornerRadius(radius);
        } else {
            super.invalidateSelf();
        }
    }
}
