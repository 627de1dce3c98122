/*
 * Applies a line height taken from theme attributes to an AppCompat text view, both when the view
 * is inflated and whenever a text appearance is set later. The constructor first reads the view's
 * own attributes through LineHeightStyleables.lineHeightStyleable. Only when neither index 1 nor
 * index 2 yields a size does it follow the text appearance reference at index 0. All of this is
 * skipped when the textAppearanceLineHeightEnabled theme attribute is false, which is read with
 * true as its fallback. resolveLineHeight is the lookup shared by both paths, and -1 from it means
 * nothing was found.
 */
package app.ui.lineheight;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

import app.res.LineHeightStyleables;
import app.ui.theme.ThemeOverlayHelper;
import app.util.ThemeUtils;

import com.relaxtunnel.vpn.R;

public class LineHeightTextView extends AppCompatTextView {
    public LineHeightTextView(Context context, AttributeSet attrs) {
        // The context is wrapped before super runs, so getContext() below returns the themed
        // wrapper and every lookup in this constructor uses it.
        super(ThemeOverlayHelper.wrapContext(context, attrs, android.R.attr.textViewStyle, 0), attrs, android.R.attr.textViewStyle);
        Context themedContext = getContext();
        if (ThemeUtils.getBoolean(themedContext, R.attr.textAppearanceLineHeightEnabled, true)) {
            Resources.Theme theme = themedContext.getTheme();
            int[] styleable = LineHeightStyleables.lineHeightStyleable;
            TypedArray attributes = theme.obtainStyledAttributes(attrs, styleable, android.R.attr.textViewStyle, 0);
            // Index 1 is tried before index 2, and the first one that gives a non-negative size
            // wins.
            int lineHeight = resolveLineHeight(themedContext, attributes, 1, 2);
            attributes.recycle();
            // No line height on the view itself: fall back to the one of its text appearance
            if (lineHeight == -1) {
                // The first TypedArray was already recycled, so the same attributes are obtained
                // again to read the appearance reference at index 0.
                TypedArray appearanceAttrs = theme.obtainStyledAttributes(attrs, styleable, android.R.attr.textViewStyle, 0);
                int resourceId = appearanceAttrs.getResourceId(0, -1);
                appearanceAttrs.recycle();
                if (resourceId != -1) {
                    applyLineHeight(theme, resourceId);
                }
            }
        }
    }

    /**
     * Returns the first non-negative pixel size among the given indices, tried in order, or -1 if
     * none resolves. A value of type TYPE_ATTRIBUTE is a reference to a theme attribute and cannot
     * be read as a dimension directly, so it is resolved against the context's theme first. For
     * example, with indices 1 and 2, index 1 unset and index 2 at 20px, index 1 gives -1, the loop
     * goes on, and the result is 20.
     */
    public static int resolveLineHeight(Context context, TypedArray typedArray, int... indices) {
        int lineHeight = -1;
        for (int index = 0; index < indices.length && lineHeight < 0; index++) {
            int attrIndex = indices[index];
            TypedValue peekValue = new TypedValue();
            // a reference to a theme attribute: resolve it against the theme
            if (typedArray.getValue(attrIndex, peekValue) && peekValue.type == TypedValue.TYPE_ATTRIBUTE) {
                TypedArray attributes = context.getTheme().obtainStyledAttributes(new int[]{peekValue.data});
                lineHeight = attributes.getDimensionPixelSize(0, -1);
                attributes.recycle();
            } else {
                lineHeight = typedArray.getDimensionPixelSize(attrIndex, -1);
            }
        }
        return lineHeight;
    }

    @Override
    public void setTextAppearance(Context context, int resId) {
        super.setTextAppearance(context, resId);
        if (ThemeUtils.getBoolean(context, R.attr.textAppearanceLineHeightEnabled, true)) {
            applyLineHeight(context.getTheme(), resId);
        }
    }

    public final void applyLineHeight(Resources.Theme theme, int resId) {
        TypedArray attributes = theme.obtainStyledAttributes(resId, LineHeightStyleables.textAppearanceStyleable);
        int lineHeight = resolveLineHeight(getContext(), attributes, 1, 2);
        attributes.recycle();
        // A negative result means the appearance defines no line height, so the view keeps its
        // current one.
        if (lineHeight >= 0) {
            setLineHeight(lineHeight);
        }
    }
}
