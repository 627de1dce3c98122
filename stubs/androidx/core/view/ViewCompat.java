// Stand-in for androidx.core's ViewCompat.Api17Impl, on the platform's View.
package androidx.core.view;

import android.view.View;

public class ViewCompat {
    public static class Api17Impl {
        public static int getPaddingStart(View view) {
            return view.getPaddingStart();
        }

        public static int getPaddingEnd(View view) {
            return view.getPaddingEnd();
        }

        public static void setPaddingRelative(View view, int start, int top, int end, int bottom) {
            view.setPaddingRelative(start, top, end, bottom);
        }
    }
}
