// Stand-in for appcompat's AppCompatTextView, on the platform's TextView:
// like it, it applies the app's own lineHeight attribute.
package androidx.appcompat.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import com.relaxtunnel.vpn.R;

public class AppCompatTextView extends TextView {
    public AppCompatTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray array = getContext().obtainStyledAttributes(attrs, new int[]{R.attr.lineHeight}, defStyleAttr, 0);
        int lineHeight = array.getDimensionPixelSize(0, -1);
        array.recycle();
        if (lineHeight >= 0) {
            setLineHeight(lineHeight);
        }
    }
}
