// Stand-in for appcompat's AlertDialog and its Builder (field P: the parameters, create()), on the platform's AlertDialog.
package androidx.appcompat.app;

import android.content.Context;

public class AlertDialog {
    public static class Builder {
        public final AlertController.AlertParams P;

        public Builder(Context context) {
            P = new AlertController.AlertParams(context);
        }

        public android.app.AlertDialog create() {
            return P.create();
        }
    }
}
