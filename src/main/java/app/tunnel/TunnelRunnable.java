/*
 * Runnable that, when run, announces the CONNECTED state with an empty message to every
 * ServiceRegistry status listener.
 */
package app.tunnel;

import com.relaxtunnel.vpn.R;

import app.vpn.ConnectState;
import app.vpn.ServiceRegistry;

public class TunnelRunnable implements Runnable {
    public final TunnelThread tunnel;

    public TunnelRunnable(TunnelThread tunnel) {
        this.tunnel = tunnel;
    }

    @Override
    public void run() {
        ServiceRegistry.notifyState("CONNECTED", "", R.string.connected, ConnectState.CONNECTED);
    }
}
