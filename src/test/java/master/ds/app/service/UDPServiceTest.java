/*
 * Tests UDPService and the helpers it drives. These are the start path that launches the stats
 * thread and reports states, tunnel setup from the stored config, and the pdnsd config writer.
 * They also include one traffic-loop step feeding listeners, history and notification, plus the
 * tunnel thread, the check-answer handlers and the process launcher. Failures are checked through
 * logs, return values, registry state and fields left null.
 */
package master.ds.app.service;

import static org.junit.Assert.*;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.ParcelFileDescriptor;

import com.android.volley.VolleyError;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import app.route.ProcessLauncherThread;
import app.ssl.PrefStore;
import app.ssl.TrafficHistory;
import app.tunnel.TunnelErrorHandler;
import app.tunnel.TunnelResponseHandler;
import app.tunnel.TunnelThread;
import app.vpn.ConnectState;
import app.vpn.ServiceRegistry;
import binder.ServiceBinder;

@RunWith(RobolectricTestRunner.class)
public class UDPServiceTest {
    /**
     * Builds and creates a service, then installs a real notification manager, because create()
     * leaves that field null; tests that post notifications go through this helper.
     */
    static UDPService created() {
        UDPService service = Robolectric.buildService(UDPService.class).create().get();
        // getSystemService with the hidden (empty) name gives null
        assertNull(service.notificationManager);
        service.notificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        return service;
    }

    @Test
    public void startRunsTheThreadsAndAFailedSetupStopsTheServiceAndItsLoop() throws Exception {
        UDPService service = created();
        java.util.List<ConnectState> states = new java.util.Vector<>();
        ServiceRegistry.StatusListener recorder = new ServiceRegistry.StatusListener() {
            public void onStateChanged(String state, String message, int resId, ConnectState level, Intent intent) {
                states.add(level);
            }

            public void onLog(String entry) {
            }
        };
        // The recorder is added before the start and removed afterwards, so it sees exactly this
        // start's states: CONNECTING, then NOT_CONNECTED.
        ServiceRegistry.services.add(recorder);
        service.onStartCommand(new Intent(), 0, 1);
        // no config can be read here, so the tunnel setup fails and stops the service, traffic loop included
        service.statsThread.join(5000);
        ServiceRegistry.services.remove(recorder);
        assertFalse(service.statsThread.isAlive());
        assertEquals(java.util.List.of(ConnectState.CONNECTING, ConnectState.NOT_CONNECTED), states);
        assertFalse(UDPService.running);
        // A stopped service drops its keep-alive thread and its notification builder, leaving both
        // null.
        assertNull(service.keepAliveThread);
        assertNull(service.notificationBuilder);
    }

    @Test
    public void setupTunnelFailsWithoutTheConfigKeyAndLogsWhy() {
        UDPService service = Robolectric.buildService(UDPService.class).create().get();
        // The PrefStore is built before PrefStore.editor is used. The stored config has only a
        // server entry, so the key that setup reads is absent.
        new PrefStore(service);
        PrefStore.editor.putString(PrefStore.CONFIG, "{\"server\":\"1.2.3.4:443\"}").commit();
        ShadowLog.clear();
        assertFalse(UDPService.setupTunnel(service));
        // The last log line names the JSONException, and no tun interface is opened.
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

    @Test
    public void trafficLoopFeedsTheRegistryTheHistoryAndTheNotification() {
        UDPService service = created();
        // A builder is supplied so the step can post a notification, and the registry is given a
        // CONNECTING state first.
        service.notificationBuilder = new android.app.Notification.Builder(service, UDPService.CHANNEL_ID);
        ServiceRegistry.notifyState("", "", com.relaxtunnel.vpn.R.string.app_name, ConnectState.CONNECTING);
        TrafficHistory.init();
        long[] reported = {-1};
        ServiceRegistry.StatsListener listener = (tx, rx, txTotal, rxTotal) -> reported[0] = tx;
        ServiceRegistry.addStatsListener(listener);
        // The newest upload slot holds 99. After one step the history still has SIZE entries and
        // 99 sits in an earlier slot.
        TrafficHistory.upload_speeds.set(TrafficHistory.SIZE - 1, 99L);
        // Clearing notifications first makes the count checked below come from this single step.
        service.notificationManager.cancelAll();
        service.updateNotification();
        ServiceRegistry.statsListeners.remove(listener);
        // With no traffic counted, the listener receives 0 as the upload value.
        assertEquals(0, reported[0]);
        assertEquals(TrafficHistory.SIZE, TrafficHistory.upload_speeds.size());
        assertTrue(TrafficHistory.upload_speeds.indexOf(99L) < TrafficHistory.SIZE - 1);
        assertEquals(1, org.robolectric.Shadows.shadowOf(service.notificationManager).size());
        service.stopVpn();
    }

    @Test
    public void tunnelThreadEndsBeforeTheEngineWhenItsConfigCannotBeWritten() {
        UDPService service = Robolectric.buildService(UDPService.class).create().get();
        TunnelThread thread = new TunnelThread(service, service);
        // run() is called directly on the test thread, so its results can be checked as soon as it
        // returns.
        thread.run();
        // the hidden config file name leaves filesDir itself, which can't be written as a file
        assertEquals(service.getFilesDir(), thread.configFile);
        // Without a written config, no process is started and no output reader is created.
        assertNull(thread.process);
        assertNull(thread.stdoutReader);
    }

    @Test
    public void aRefusedCheckAnswerStopsTheVpnAndAFailedCheckOnlyLogs() {
        UDPService service = created();
        // The running flag is set by hand so that a stop can be observed.
        UDPService.running = true;
        TunnelThread tunnel = new TunnelThread(service, service);
        // A network error and an answer that is not JSON only log; the VPN stays up.
        new TunnelErrorHandler(tunnel).onErrorResponse(new VolleyError("offline"));
        new TunnelResponseHandler(tunnel).onResponse("not json");
        assertTrue(UDPService.running);
        // the answer's field and refused value are hidden names: the empty string under the stand-in
        new TunnelResponseHandler(tunnel).onResponse("{\"\":\"\"}");
        assertFalse(UDPService.running);
        // Stopping also leaves NOT_CONNECTED as the registry's pending state.
        assertEquals(ConnectState.NOT_CONNECTED, ServiceRegistry.pendingState);
    }

    @Test
    public void launcherLogsWhyTheHelperDidNotStart() throws Exception {
        UDPService service = Robolectric.buildService(UDPService.class).create().get();
        // A file opened read-write in the cache directory serves as the tun descriptor handed to
        // the launcher.
        ParcelFileDescriptor tun = ParcelFileDescriptor.open(new File(service.getCacheDir(), "tun"),
                ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_READ_WRITE);
        ProcessLauncherThread launcher = new ProcessLauncherThread(service, tun, 1500, "10.0.0.1", "", "", null, null, false);
        // A ServiceBinder is set as the listener before run(), which is called directly on the
        // test thread.
        launcher.listener = new ServiceBinder(service);
        ShadowLog.clear();
        launcher.run();
        // the hidden binary name leaves no program to run
        assertNull(launcher.process);
        // The IOException from starting the process is logged together with its message.
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.startsWith("java.io.IOException: Cannot run program")));
    }
}
