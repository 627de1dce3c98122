package master.ds.app.service;

import static org.junit.Assert.*;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import app.ssl.PrefStore;
import app.vpn.ConnectState;
import app.vpn.ServiceRegistry;

@RunWith(RobolectricTestRunner.class)
public class UDPServiceTest {
    @Test
    public void startRunsTheThreadsAndStopEndsThemAndReportsNotConnected() throws Exception {
        UDPService service = Robolectric.buildService(UDPService.class).create().get();
        // getSystemService with the hidden (empty) name gives null
        assertNull(service.notificationManager);
        service.notificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        service.onStartCommand(new Intent(), 0, 1);
        assertEquals(ConnectState.CONNECTING, ServiceRegistry.pendingState);
        assertTrue(UDPService.running);
        assertNotNull(service.keepAliveThread);
        service.vpnThread.join(5000);

        service.updateNotification();
        assertTrue(service.trafficStats.txBytes >= 0);

        service.stopVpn();
        assertEquals(ConnectState.NOT_CONNECTED, ServiceRegistry.pendingState);
        assertFalse(UDPService.running);
        assertNull(service.keepAliveThread);
        assertNull(service.notificationBuilder);
    }

    @Test
    public void setupTunnelFailsWithoutTheConfigKeyAndLogsWhy() {
        UDPService service = Robolectric.buildService(UDPService.class).create().get();
        new PrefStore(service);
        PrefStore.editor.putString(PrefStore.CONFIG, "{\"server\":\"1.2.3.4:443\"}").commit();
        ShadowLog.clear();
        assertFalse(UDPService.setupTunnel(service));
        assertTrue(ShadowLog.getLogs().get(ShadowLog.getLogs().size() - 1).msg.contains("JSONException"));
        assertNull(service.tunInterface);
    }

    @Test
    public void pdnsdConfigStopsAtTheHiddenCharsetName() {
        UDPService service = Robolectric.buildService(UDPService.class).create().get();
        app.route.PdnsdRunner runner = new app.route.PdnsdRunner(service, new String[]{"1.1.1.1"}, 53, "10.0.0.1", 5);
        // the raw template opens, then Scanner refuses the hidden (empty) charset name
        assertThrows(IllegalArgumentException.class, () -> runner.writeConfig(service.getCacheDir(), runner.servers, 53, "10.0.0.1", 5));
    }
}
