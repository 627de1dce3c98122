/*
 * Status listener that OpenVPNClient registers with ServiceRegistry while the screen is resumed.
 * ServiceRegistry calls it on whatever thread changed the state, so each change is posted to the
 * activity's UI thread as a ConnectionStateUpdater. Log entries are ignored.
 */
package app.ui.vpn;

import android.content.Intent;

import app.vpn.ConnectState;
import app.vpn.ServiceRegistry;

import master.ds.app.activities.OpenVPNClient;

public class VpnUiController implements ServiceRegistry.StatusListener {
    public final OpenVPNClient client;

    public VpnUiController(OpenVPNClient client) {
        this.client = client;
    }

    @Override
    public void onStateChanged(String state, String logmessage, int localizedResId, ConnectState level, Intent intent) {
        client.runOnUiThread(new ConnectionStateUpdater(this, level, state));
    }

    @Override
    public void onLog(String entry) {
    }
}
