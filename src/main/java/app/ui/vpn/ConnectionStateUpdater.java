/*
 * Runnable that turns one connection state and one status string into updates of the client's
 * status text, control enablement, progress bar and toasts. Both values are captured at
 * construction, so a later run applies that snapshot. It touches views, so it has to run on the UI
 * thread.
 */
package app.ui.vpn;

import android.widget.Toast;

import app.util.Strings;
import app.vpn.ConnectState;

import com.relaxtunnel.vpn.R;

import master.ds.app.activities.OpenVPNClient;

public class ConnectionStateUpdater implements Runnable {
    public final ConnectState state;
    public final String status;
    public final VpnUiController controller;

    public ConnectionStateUpdater(VpnUiController vpnUiController, ConnectState state, String status) {
        this.controller = vpnUiController;
        this.state = state;
        this.status = status;
    }

    @Override
    public void run() {
        OpenVPNClient openVPNClient = this.controller.client;
        // Progress goes to 30, 55 and 100 through waiting, connecting and connected. Controls stay
        // disabled in all three states and are enabled again only on disconnected or stopped.
        if (state == ConnectState.WAITING) {
            openVPNClient.statusText.setText(openVPNClient.getString(R.string.wait));
            openVPNClient.setControlsEnabled(false);
            openVPNClient.progressBar.setProgressWithAnimation(30.0f);
        } else if (state == ConnectState.CONNECTING) {
            openVPNClient.statusText.setText(openVPNClient.getString(R.string.connecting));
            openVPNClient.setControlsEnabled(false);
            openVPNClient.progressBar.setProgressWithAnimation(55.0f);
        } else if (state == ConnectState.CONNECTED) {
            openVPNClient.statusText.setText(openVPNClient.getString(R.string.connected));
            openVPNClient.setControlsEnabled(false);
            // Connected uses the stop color for the text and the bar, while disconnected and
            // stopped use the start color. Waiting and connecting keep whatever color was set
            // before.
            openVPNClient.statusText.setTextColor(openVPNClient.getResources().getColor(R.color.master_stop_bg));
            openVPNClient.progressBar.setProgressWithAnimation(100.0f);
            openVPNClient.progressBar.setColor(openVPNClient.getResources().getColor(R.color.master_stop_bg));
            Toast.makeText(openVPNClient, Strings.text("", ""), Toast.LENGTH_SHORT).show();
            openVPNClient.onConnected();
        } else if (state == ConnectState.DISCONNECTED || state == ConnectState.STOPPED) {
            openVPNClient.statusText.setText(openVPNClient.getString(R.string.disconnected));
            openVPNClient.setControlsEnabled(true);
            openVPNClient.statusText.setTextColor(openVPNClient.getResources().getColor(R.color.master_start_bg));
            openVPNClient.progressBar.setProgressWithAnimation(0.0f);
            openVPNClient.progressBar.setColor(openVPNClient.getResources().getColor(R.color.master_start_bg));
        }
        // This check runs after the state branch and independently of it, so a matching status
        // reports failure whatever the state. The status must not be null, or equals throws.
        if (this.status.equals(Strings.text("", ""))) {
            Toast.makeText(this.controller.client, Strings.text("", ""), Toast.LENGTH_SHORT).show();
            this.controller.client.onConnectFailed();
        }
    }
}
