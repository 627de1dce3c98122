// Stand-in for appcompat's AlertController and its parameters (title, message, positive button, cancelable),
// applied to the platform's AlertDialog.
package androidx.appcompat.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class AlertController {
    public static class AlertParams {
        public final Context mContext;
        public CharSequence mTitle;
        public CharSequence mMessage;
        public CharSequence mPositiveButtonText;
        public DialogInterface.OnClickListener mPositiveButtonListener;
        public boolean mCancelable = true;

        public AlertParams(Context context) {
            this.mContext = context;
        }

        /**
         * Builds a platform AlertDialog here; appcompat's AlertParams instead applies itself to an
         * AlertController.
         */
        public AlertDialog create() {
            return new AlertDialog.Builder(mContext).setTitle(mTitle).setMessage(mMessage).setPositiveButton(mPositiveButtonText, mPositiveButtonListener).setCancelable(mCancelable).create();
        }
    }
}
