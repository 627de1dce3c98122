/*
 * Builds and maintains a MaterialButton's background: a filled shape, a stroke overlay, and a
 * ripple, with insets set by the inset fields. updateInternalBackground always builds new
 * drawables from the current fields and installs them. setShapeAppearance and updateColors change
 * the existing shapes in place, found by their layer position, while updateInsets and legacy API
 * levels rebuild the background instead. With supportsRipple, the background is a RippleDrawable
 * whose first layer is an InsetDrawable around [stroke, shape], with the ripple mask as a second
 * layer. Otherwise it is a LayerDrawable [stroke, shape, rippleMask] that gets wrapped in an
 * InsetDrawable when installed. The getters rely on exactly these layer positions.
 */
package app.ui.button;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.ViewCompat;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.color.MaterialColors;
import com.google.android.material.ripple.RippleDrawableCompat;
import com.google.android.material.ripple.RippleUtils;
import com.google.android.material.shape.MaterialShapeDrawable;
import com.google.android.material.shape.ShapeAppearanceModel;
import com.google.android.material.shape.Shapeable;
import com.relaxtunnel.vpn.R;

public class ButtonBackgroundHelper
{
    public static final boolean isLegacyApi;
    public static final boolean supportsRipple;
    public ColorStateList backgroundTint;
    public PorterDuff.Mode tintMode;
    public ColorStateList strokeColor;
    public ColorStateList rippleColor;
    public ShapeAppearanceModel shapeAppearanceModel;
    public int insetTop;
    public int insetLeft;
    public int insetBottom;
    public int insetRight;
    public int elevation;
    public int strokeWidth;
    public boolean clickable;
    public boolean useSurfaceColor = false;
    public boolean suppressInset = false;
    public boolean pendingUpdate = false;
    public boolean autoInvalidate = true;
    public final MaterialButton button;
    public int strokeWidthValue;
    public LayerDrawable backgroundDrawable;
    public Drawable rippleMask;

    static {
        supportsRipple = true;
        // True for API level 22 and below.
        isLegacyApi = Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1;
    }

    public ButtonBackgroundHelper(MaterialButton button, ShapeAppearanceModel shapeAppearanceModel) {
        this.button = button;
        this.shapeAppearanceModel = shapeAppearanceModel;
    }

    public void setShapeAppearance(ShapeAppearanceModel shapeAppearanceModel) {
        this.shapeAppearanceModel = shapeAppearanceModel;
        // On these API levels a shape change rebuilds the whole background. Padding is read first
        // and written back afterwards, so the rebuild leaves the button's padding as it was.
        if (isLegacyApi && !suppressInset) {
            int start = ViewCompat.Api17Impl.getPaddingStart(button);
            int top = button.getPaddingTop();
            int end = ViewCompat.Api17Impl.getPaddingEnd(button);
            int bottom = button.getPaddingBottom();
            updateInternalBackground();
            ViewCompat.Api17Impl.setPaddingRelative(button, start, top, end, bottom);
        } else {
            if (getBackgroundShape() != null) {
                MaterialShapeDrawable backgroundShape = getBackgroundShape();
                // The shape model is written straight into the drawable state, so invalidateSelf
                // is needed for the new shape to be drawn.
                backgroundShape.drawableState.shapeAppearanceModel = shapeAppearanceModel;
                backgroundShape.invalidateSelf();
            }
            if (getStrokeShape() != null) {
                MaterialShapeDrawable strokeShape = getStrokeShape();
                strokeShape.drawableState.shapeAppearanceModel = shapeAppearanceModel;
                strokeShape.invalidateSelf();
            }
            if (getShapeDrawable() != null) {
                getShapeDrawable().setShapeAppearanceModel(shapeAppearanceModel);
            }
        }
    }

    /**
     * Changes padding by the same amount the insets change, which keeps the content in place
     * inside the background. Example: top padding 10, old top inset 4, new top inset 6 gives top
     * padding 12.
     */
    public final void updateInsets(int top, int bottom) {
        int start = ViewCompat.Api17Impl.getPaddingStart(button);
        int paddingTop = button.getPaddingTop();
        int end = ViewCompat.Api17Impl.getPaddingEnd(button);
        int paddingBottom = button.getPaddingBottom();
        int oldTop = this.insetTop;
        int oldBottom = this.insetBottom;
        this.insetBottom = bottom;
        this.insetTop = top;
        // With suppressInset the background is not rebuilt, but the padding is still adjusted.
        if (!suppressInset) {
            updateInternalBackground();
        }
        ViewCompat.Api17Impl.setPaddingRelative(button, start, paddingTop + (top - oldTop), end, paddingBottom + (bottom - oldBottom));
    }

    public final void updateInternalBackground() {
        MaterialShapeDrawable shapeDrawable = new MaterialShapeDrawable(shapeAppearanceModel);
        shapeDrawable.initializeElevationOverlay(button.getContext());
        DrawableCompat.Api21Impl.setTintList(shapeDrawable, backgroundTint);
        if (tintMode != null) {
            DrawableCompat.Api21Impl.setTintMode(shapeDrawable, tintMode);
        }
        shapeDrawable.setStroke(strokeWidthValue, strokeColor);

        // Transparent fill; its stroke uses the surface color only when useSurfaceColor is set.
        MaterialShapeDrawable strokeDrawable = new MaterialShapeDrawable(shapeAppearanceModel);
        strokeDrawable.setTint(Color.TRANSPARENT);
        strokeDrawable.setStroke(strokeWidthValue, useSurfaceColor ? MaterialColors.getColor(button, R.attr.colorSurface) : Color.TRANSPARENT);

        if (supportsRipple) {
            // The mask shares the button's shape, so the ripple stays inside its outline.
            rippleMask = new MaterialShapeDrawable(shapeAppearanceModel);
            DrawableCompat.Api21Impl.setTint(rippleMask, Color.WHITE);
            backgroundDrawable =
                    new RippleDrawable(RippleUtils.sanitizeRippleColor(rippleColor), new InsetDrawable(new LayerDrawable(new Drawable[]{strokeDrawable, shapeDrawable}), insetLeft, insetTop, insetRight, insetBottom), rippleMask);
            button.setInternalBackground(backgroundDrawable);
        } else {
            rippleMask = new RippleDrawableCompat(shapeAppearanceModel);
            DrawableCompat.Api21Impl.setTintList(rippleMask, RippleUtils.sanitizeRippleColor(rippleColor));
            backgroundDrawable = new LayerDrawable(new Drawable[]{strokeDrawable, shapeDrawable, rippleMask});
            button.setInternalBackground(new InsetDrawable(backgroundDrawable, insetLeft, insetTop, insetRight, insetBottom));
        }
        // A new shape does not carry over elevation or pressed and other drawable states, so both
        // are applied after every rebuild.
        MaterialShapeDrawable backgroundShape = getBackgroundShape();
        if (backgroundShape != null) {
            backgroundShape.setElevation(elevation);
            backgroundShape.setState(button.getDrawableState());
        }
    }

    public Shapeable getShapeDrawable() {
        if (backgroundDrawable != null && backgroundDrawable.getNumberOfLayers() > 1) {
            // Picks layer 2 when there are more than two layers and layer 1 otherwise. In both
            // layouts that is the ripple mask: the second layer of the RippleDrawable, or the
            // third layer of the plain LayerDrawable.
            return (Shapeable) (backgroundDrawable.getNumberOfLayers() > 2 ? backgroundDrawable.getDrawable(2) : backgroundDrawable.getDrawable(1));
        }
        return null;
    }

    public MaterialShapeDrawable getBackgroundShape() {
        return getLayerShape(false);
    }

    /**
     * Returns the stroke layer (index 0) or the fill layer (index 1) of the [stroke, shape] pair,
     * looking through the inset wrapper when ripple is used; returns null before the first
     * rebuild.
     */
    public final MaterialShapeDrawable getLayerShape(boolean stroke) {
        if (backgroundDrawable == null || backgroundDrawable.getNumberOfLayers() <= 0) {
            return null;
        }
        return (MaterialShapeDrawable) ((LayerDrawable) (supportsRipple ? ((InsetDrawable) backgroundDrawable.getDrawable(0)).getDrawable() : backgroundDrawable)).getDrawable(stroke ? 0 : 1);
    }

    public final MaterialShapeDrawable getStrokeShape() {
        return getLayerShape(true);
    }

    /**
     * Reapplies stroke width and colors to the existing drawables; with no background built yet,
     * it does nothing.
     */
    public final void updateColors() {
        MaterialShapeDrawable drawable = getBackgroundShape();
        MaterialShapeDrawable strokeDrawable = getStrokeShape();
        if (drawable != null) {
            drawable.setStroke(strokeWidthValue, strokeColor);
            if (strokeDrawable != null) {
                strokeDrawable.setStroke(strokeWidthValue, useSurfaceColor ? MaterialColors.getColor(button, R.attr.colorSurface) : Color.TRANSPARENT);
            }
        }
    }
}
