/*
 * Connects the VpnEngine to the Android VPN service. Engine events become ServiceRegistry state
 * updates, and the engine's tunnel request is served by a VpnService.Builder from the owning
 * service with its route lists. It also turns enum pause reasons into the engine's string pause.
 */
package app.vpn;

import android.os.Handler;
import android.os.ParcelFileDescriptor;

import com.relaxtunnel.vpn.R;

import engine.VpnEngine;

public class OpenVpnBackend extends VpnEngine implements VpnBackend {
    public final BaseVpnService service;
    public final Handler handler;
    public ParcelFileDescriptor tun;

    public OpenVpnBackend(BaseVpnService service) {
        this.service = service;
        this.handler = service.handler;
    }

    @Override
    public void event(String name, String info) {
        // valueOf throws IllegalArgumentException for a name that is not a ConnectState constant.
        ConnectState state = ConnectState.valueOf(name);
        ServiceRegistry.updateState(name, info, state == ConnectState.CONNECTED ? R.string.connected : R.string.connecting, state);
    }

    @Override
    public boolean tun_builder_establish() {
        android.net.VpnService.Builder builder = service.new Builder();
        service.applyRoutes(builder, service.includeRoutes);
        service.applyRoutes(builder, service.excludeRoutes);
        // establish returns null when VPN permission has not been granted, and that is reported as
        // false.
        tun = builder.setSession(service.getString(R.string.app_name)).establish();
        return tun != null;
    }

    @Override
    public void pause(PauseReason reason) {
        pause(reason.name());
    }

    public void stop(boolean replaced) {
        stop();
        // keepAlive is set after the engine stops, recording the replaced flag on the service.
        service.keepAlive = replaced;
    }
}
