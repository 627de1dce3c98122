/*
 * Starts a connection on the client when the view is clicked, then shows a toast right after
 * connect() returns.
 */
package app.ui.vpn;

import android.view.View;

import app.util.Strings;

import master.ds.app.activities.OpenVPNClient;

public class ConnectClickListener implements View.OnClickListener {
    public final OpenVPNClient client;

    public ConnectClickListener(OpenVPNClient openVPNClient) {
        this.client = openVPNClient;
    }

    @Override
    public void onClick(View view) {
        this.client.connect();
        this.client.showToast(Strings.text("", ""));
    }
}
