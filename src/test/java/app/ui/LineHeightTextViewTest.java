/*
 * Checks that LineHeightTextView takes its line height from the view's own attributes, from either
 * the platform lineHeight or the app's lineHeight attribute, and otherwise ends up matching a
 * plain TextView built from the same attributes or given the same text appearance.
 */
package app.ui;

import static org.junit.Assert.*;

import android.app.Activity;
import android.util.AttributeSet;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.ui.lineheight.LineHeightTextView;

@RunWith(RobolectricTestRunner.class)
public class LineHeightTextViewTest {
    @Test
    public void takesTheLineHeightOfTheView() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(android.R.attr.lineHeight, "40px").build();
        assertEquals(40, new LineHeightTextView(activity, attrs).getLineHeight());
        // Here the app's own attribute, not the platform one, sets 30px, so both attribute sources
        // are honoured.
        attrs = Robolectric.buildAttributeSet().addAttribute(com.relaxtunnel.vpn.R.attr.lineHeight, "30px").build();
        assertEquals(30, new LineHeightTextView(activity, attrs).getLineHeight());
    }

    @Test
    public void anAppearanceWithoutALineHeightOrAMissingStyleLeavesThePlatformHeight() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.textAppearance, "@android:style/TextAppearance.Material.Large").build();
        assertEquals(new TextView(activity, attrs).getLineHeight(), new LineHeightTextView(activity, attrs).getLineHeight());
        TextView plain = new TextView(activity, null);
        LineHeightTextView view = new LineHeightTextView(activity, null);
        // Both views get the same appearance id, so whatever it resolves to, the custom view must
        // end with the platform view's line height.
        plain.setTextAppearance(activity, 0x7f990000);
        view.setTextAppearance(activity, 0x7f990000);
        assertEquals(plain.getLineHeight(), view.getLineHeight());
    }
}
