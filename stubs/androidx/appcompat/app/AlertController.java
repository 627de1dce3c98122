// Stand-in for appcompat's AlertController and its R8-renamed parameters (title e, message g,
// positive button h and i, cancelable j), applied to the platform's AlertDialog.
package androidx.appcompat.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class AlertController {
    public static class b_2 {
        public final Context context;
        public CharSequence e;
        public CharSequence g;
        public CharSequence h;
        public DialogInterface.OnClickListener i;
        public boolean j = true;

        public b_2(Context context) {
            this.context = context;
        }

        public AlertDialog create() {
            return new AlertDialog.Builder(context).setTitle(e).setMessage(g).setPositiveButton(h, i).setCancelable(j).create();
        }
    }
}
