/*
 * Drives ButtonBackgroundHelper on a MaterialButton under Robolectric. It sets a tint and a stroke
 * width, builds the background, then reshapes, insets and recolours it, and checks each step on
 * the button's drawable and padding. A second test checks ThemeOverlayHelper.wrapContext in three
 * cases: with no overlay attribute it returns the given context unchanged; with an overlay it
 * wraps the context in a ContextThemeWrapper carrying that theme; given a context it has already
 * wrapped, it returns that context as is.
 */
package app.ui;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.shape.MaterialShapeDrawable;
import com.google.android.material.shape.ShapeAppearanceModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.ui.button.ButtonBackgroundHelper;
import app.ui.theme.ThemeOverlayHelper;

@RunWith(RobolectricTestRunner.class)
public class ButtonBackgroundHelperTest {
    @Test
    public void buildsReshapesInsetsAndRecoloursTheBackground() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MaterialButton button = new MaterialButton(activity, null);
        ButtonBackgroundHelper helper = new ButtonBackgroundHelper(button, new ShapeAppearanceModel(4));
        helper.backgroundTint = ColorStateList.valueOf(0xFF00FF00);
        helper.strokeWidthValue = 2;
        // Tint and stroke width are set first so the built background reflects them; the result is
        // a RippleDrawable installed on the button.
        helper.updateInternalBackground();
        assertTrue(button.getBackground() instanceof RippleDrawable);
        MaterialShapeDrawable background = helper.getBackgroundShape();
        // Background and stroke are separate shape drawables, so the reshape below is checked on
        // both.
        assertNotSame(background, helper.getStrokeShape());
        assertEquals(4f, background.getCornerRadius(), 0f);

        // A new shape model updates the existing drawables in place: the same background object
        // now reports radius 9 instead of 4.
        helper.setShapeAppearance(new ShapeAppearanceModel(9));
        assertEquals(9f, background.getCornerRadius(), 0f);
        assertEquals(9f, helper.getStrokeShape().getCornerRadius(), 0f);

        int top = button.getPaddingTop();
        // Insetting by 5 at the top raises the top padding by exactly 5 over its earlier value.
        helper.updateInsets(5, 0);
        assertEquals(top + 5, button.getPaddingTop());

        helper.strokeColor = ColorStateList.valueOf(0xFFFF0000);
        helper.useSurfaceColor = true;
        // the plain platform theme has no colorSurface: the surface stroke colour can't be resolved
        assertThrows(IllegalArgumentException.class, helper::updateColors);
    }

    @Test
    public void themeOverlayWrapsOnceAndOnlyWithAnOverlay() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertSame(activity, ThemeOverlayHelper.wrapContext(activity, null, android.R.attr.textViewStyle, 0));
        android.util.AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(com.relaxtunnel.vpn.R.attr.materialThemeOverlay, "@android:style/Theme.Material").build();
        android.content.Context wrapped = ThemeOverlayHelper.wrapContext(activity, attrs, 0, 0);
        assertEquals(android.R.style.Theme_Material, ((androidx.appcompat.view.ContextThemeWrapper) wrapped).mThemeResource);
        assertSame(wrapped, ThemeOverlayHelper.wrapContext(wrapped, attrs, 0, 0));
    }
}
