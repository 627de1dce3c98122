/*
 * Tests VPNService's start, connect, pause, resume, command and stop paths, which run on its
 * handler thread, and how it hands routes to a VpnService.Builder. Before each test the registry's
 * listeners and pending tag are cleared. The service is then created, with the network callback
 * registration expected to fail, and a real notification manager is installed afterwards.
 */
package master.ds.app.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.ssl.TrafficHistory;
import app.vpn.ConnectState;
import app.vpn.OpenVpnBackend;
import app.vpn.ServiceRegistry;

@RunWith(RobolectricTestRunner.class)
public class VPNServiceTest {
    VPNService service;

    @Before
    public void create() {
        ServiceRegistry.services.clear();
        ServiceRegistry.pendingTag = null;
        org.robolectric.android.controller.ServiceController<VPNService> controller = Robolectric.buildService(VPNService.class);
        service = controller.get();
        // getSystemService with the hidden (empty) name gives null: registering the network callback fails
        assertThrows(NullPointerException.class, controller::create);
        service.notificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Polls up to 100 times, 20 ms apart, until the registry's pending state is the one wanted.
     * Each round idles the handler thread's looper so queued backend work runs, giving about two
     * seconds in all before the assertion fails.
     */
    void waitFor(ConnectState state) throws InterruptedException {
        for (int i = 0; i < 100 && ServiceRegistry.pendingState != state; i++) {
            shadowOf(service.handlerThread.getLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(state, ServiceRegistry.pendingState);
    }

    @Test
    public void startConnectsThroughTheBackendAndStopEndsIt() throws Exception {
        // Starting registers the service with the registry, creates its notification builder and
        // turns on traffic history.
        service.onStartCommand(new Intent(), 0, 1);
        assertTrue(ServiceRegistry.services.contains(service));
        assertNotNull(service.notificationBuilder);
        assertTrue(TrafficHistory.enabled);
        // Recording 5 up and 7 down appends a sample; the history stays at SIZE entries, with 7 as
        // the newest download value.
        service.recordTraffic(5L, 7L);
        assertEquals(TrafficHistory.SIZE, TrafficHistory.upload_speeds.size());
        assertEquals(Long.valueOf(7), TrafficHistory.download_speeds.get(TrafficHistory.SIZE - 1));
        assertTrue(service.statsThread.isAlive());
        // Robolectric has no tun device: the backend reports connecting, then that the tun was not established
        waitFor(ConnectState.DISCONNECTED);
        assertEquals("tun not established", ServiceRegistry.pendingMessage);
        assertEquals(service.getString(com.relaxtunnel.vpn.R.string.disconnected), service.statusText(ConnectState.DISCONNECTED));

        OpenVpnBackend backend = (OpenVpnBackend) service.backend;
        // Losing the network pauses the engine.
        service.networkCallback.onLost(null);
        waitFor(ConnectState.PAUSED);
        // the network is back, but no tun was established: the engine resumes without reporting a connection
        service.networkCallback.onAvailable(null);
        waitFor(ConnectState.RESUMING);
        // Resuming without a connection leaves the stats listener unregistered.
        assertFalse(ServiceRegistry.statsListeners.contains(service.statsListener));

        // the hidden charset name reads as empty: Charset.forName("") refuses it
        assertThrows(java.nio.charset.IllegalCharsetNameException.class, () -> service.sendCommand("hello"));
        // A client message posted to the backend's handler is queued as one control line ending in
        // a newline.
        backend.handler.post(new app.vpn.ClientMessage(backend, "aGVsbG8="));
        shadowOf(service.handlerThread.getLooper()).idle();
        assertEquals(1, backend.controlMessages.size());
        assertTrue(backend.controlMessages.get(0).endsWith("\n"));

        // Revoking the VPN unregisters the service and drops its thread.
        service.onRevoke();
        assertFalse(ServiceRegistry.services.contains(service));
        assertNull(service.thread);

        // a second start ends the first stats loop, and destroying the service ends the second
        Thread first = service.statsThread;
        service.onStartCommand(new Intent(app.vpn.BaseVpnService.ACTION_START), 0, 2);
        first.join(5000);
        assertFalse(first.isAlive());
        service.onDestroy();
        service.statsThread.join(5000);
        assertFalse(service.statsThread.isAlive());
    }

    @Test
    public void applyRoutesHandsRoutesToTheBuilderAndLogsARejectedOne() throws Exception {
        service.includeRoutes.entries.add(new app.vpn.RouteTable.RouteEntry(java.net.InetAddress.getByName("10.0.0.0"), 8, true));
        // A prefix length of 40 is out of range for IPv4, so the builder rejects that route while
        // accepting the /8 one, and exactly one log line is written.
        service.includeRoutes.entries.add(new app.vpn.RouteTable.RouteEntry(java.net.InetAddress.getByName("10.0.0.0"), 40, false));
        ServiceRegistry.log.clear();
        service.applyRoutes(service.new Builder(), service.includeRoutes);
        assertEquals(1, ServiceRegistry.log.size());
        assertTrue(ServiceRegistry.log.get(0).contains("10.0.0.0/40 invalid prefix length 40"));
    }
}
