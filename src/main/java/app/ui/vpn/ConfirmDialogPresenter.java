/*
 * Config callback that shows an alert on the client activity with the given message and a single
 * positive button handled by ConfirmListener. Nothing is shown when shouldShow is false.
 */
package app.ui.vpn;

import androidx.appcompat.app.AlertController;
import androidx.appcompat.app.AlertDialog;

import app.util.Strings;

import master.ds.app.activities.OpenVPNClient;

public class ConfirmDialogPresenter implements app.ssl.RemoteConfigTask.ConfigCallback {
    public final OpenVPNClient client;

    public ConfirmDialogPresenter(OpenVPNClient openVPNClient) {
        this.client = openVPNClient;
    }

    public void showDialog(boolean shouldShow, String message) {
        if (shouldShow) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this.client);
            builder.P.mTitle = Strings.text("", "");
            AlertController.AlertParams params = builder.P;
            params.mMessage = message;
            // Because mCancelable is false, the back key and taps outside do not dismiss the
            // dialog, so the positive button is the way to close it.
            params.mCancelable = false;
            params.mPositiveButtonText = Strings.text("", "");
            params.mPositiveButtonListener = new ConfirmListener(this.client);
            builder.create().show();
        }
    }
}
