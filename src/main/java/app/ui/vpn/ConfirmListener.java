/*
 * Dialog button listener that, for any button, dismisses the dialog and then finishes the client
 * activity.
 */
package app.ui.vpn;

import android.content.DialogInterface;

import master.ds.app.activities.OpenVPNClient;

public class ConfirmListener implements DialogInterface.OnClickListener {
    public final OpenVPNClient client;

    public ConfirmListener(OpenVPNClient client) {
        this.client = client;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        client.finish();
    }
}
