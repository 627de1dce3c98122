// Stand-in for appcompat's R8-renamed AlertDialog and its builder a_2 (field a: the parameters, a(): create).
package androidx.appcompat.app;

import android.app.AlertDialog;
import android.content.Context;

public class b_2 {
    public static class a_2 {
        public final AlertController.b_2 a;

        public a_2(Context context) {
            a = new AlertController.b_2(context);
        }

        public AlertDialog a() {
            return a.create();
        }
    }
}
