/*
 * Runs a VPN session as a foreground Android VpnService. onStartCommand marks the session running
 * and posts an ongoing notification. It then starts a once-per-second traffic loop, a
 * TunnelThread, and a background thread that runs setupTunnel. setupTunnel reads the server from
 * the stored JSON config, builds flagged networks in the shared RouteSet, establishes the tun
 * interface, and launches a DNS proxy and a tunnel worker on it. Workers and the tun descriptor
 * are kept in fields so that a later start command or stopVpn can interrupt or close them.
 */
package master.ds.app.service;

import app.ssl.PrefStore;
import app.ssl.TrafficHistory;
import ssl.TrafficMonitor;

import app.route.PdnsdRunner;
import app.route.NetworkUtils;
import app.route.RouteSet;
import app.route.ProcessLauncherThread;

import app.vpn.AddressPrefix;
import app.vpn.ConnectState;
import app.vpn.ServiceRegistry;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.VpnService;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.util.Log;

import com.relaxtunnel.vpn.R;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Locale;

import master.ds.app.activities.OpenVPNClient;

import org.json.JSONObject;

import traffic.TrafficReader;

import util.Strings;

import dns.DnsCallback;
import binder.ServiceBinder;

import app.tunnel.TunnelThread;

/**
 * Android VpnService implementation.
 */
public class UDPService extends VpnService {

    /**
     * Used as the notification channel id and, through hashCode, as the notification id, so
     * updateNotification replaces the foreground notification instead of adding a new one.
     */
    public static final String CHANNEL_ID = Strings.decode("", "");

    public PdnsdRunner dnsProxy;
    public TunnelThread keepAliveThread;
    public Thread vpnThread;
    public Thread statsThread;
    public NotificationManager notificationManager;
    public Notification.Builder notificationBuilder;
    /**
     * Taken from the TrafficMonitor singleton; its running totals are read under its own lock in
     * updateNotification.
     */
    public TrafficMonitor.SpeedTracker trafficStats;

    public ParcelFileDescriptor tunInterface;
    public ProcessLauncherThread tunnelWorker;
    /**
     * Filled by setupTunnel and cleared in its finally block, so flagged networks from one setup
     * attempt do not carry into the next.
     */
    public RouteSet routes;
    public NetworkUtils.SubnetInfo vpnAddress;

    /**
     * Set by onStartCommand and cleared by stopVpn, so the NOT_CONNECTED state is reported once
     * per session even if stopVpn runs twice.
     */
    public static boolean running = false;
    /**
     * elapsedRealtime is monotonic, so the start time is unaffected by wall-clock changes.
     */
    public static long startTime = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        this.notificationManager = (NotificationManager) getSystemService(Strings.decode("", ""));
        TrafficMonitor tm = TrafficMonitor.getInstance();
        // Reads the monitor's stats reference while holding the monitor's lock.
        synchronized (tm) {
            this.trafficStats = tm.stats;
        }
        this.routes = new RouteSet();
    }

    @Override
    public void onDestroy() {
        // Stops workers and closes the tun interface before the service is torn down.
        stopVpn();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent startReq, int flags, int startID) {
        // A null intent comes from the system restarting a START_STICKY service; no session is
        // started until an explicit start request arrives.
        if (startReq == null) {
            return START_STICKY;
        }

        UDPService.running = true;
        ServiceRegistry.notifyState(Strings.decode("", ""), Strings.decode("", ""), R.string.app_name, ConnectState.CONNECTING);
        UDPService.startTime = SystemClock.elapsedRealtime();

        if (!TrafficHistory.enabled) {
            TrafficHistory.init();
        }

        this.notificationBuilder = new Notification.Builder(this)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(Strings.decode("", ""))
                .setOnlyAlertOnce(true)
                .setOngoing(true)
                .setLocalOnly(true)
                .setCategory(Strings.decode("", ""))
                .setUsesChronometer(true);

        Intent openIntent = new Intent(this, OpenVPNClient.class);
        openIntent.addCategory(Strings.decode("", ""));
        openIntent.setAction(Strings.decode("", ""));
        openIntent.setFlags(
                Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP
        );

        // CANCEL_CURRENT replaces any earlier pending intent; Android 12 (S) and later require an
        // explicit mutability flag.
        int intentFlags = PendingIntent.FLAG_CANCEL_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            intentFlags |= PendingIntent.FLAG_IMMUTABLE;
        }

        PendingIntent pendingOpen = PendingIntent.getActivity(this, 0, openIntent, intentFlags);
        this.notificationBuilder.setContentIntent(pendingOpen);

        // Notification channels exist only from Android O; older versions use the builder without
        // a channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    UDPService.CHANNEL_ID,
                    getClass().getName(),
                    NotificationManager.IMPORTANCE_LOW
            );
            this.notificationManager.createNotificationChannel(channel);
            this.notificationBuilder.setChannelId(UDPService.CHANNEL_ID);
        }

        startForeground(UDPService.CHANNEL_ID.hashCode(), this.notificationBuilder.build());

        // Each start request replaces the previous session's stats loop, keepalive thread, setup
        // thread, tunnel worker and DNS proxy, and closes the old tun descriptor before new ones
        // are made.
        if (this.statsThread != null) {
            this.statsThread.interrupt();
        }
        this.statsThread = new Thread(new TrafficLoop(startID));
        this.statsThread.start();

        if (this.keepAliveThread != null) {
            this.keepAliveThread.interrupt();
        }
        keepAliveThread = new TunnelThread(this, this);
        keepAliveThread.start();

        if (this.vpnThread != null) {
            this.vpnThread.interrupt();
        }
        if (this.tunnelWorker != null) {
            this.tunnelWorker.interrupt();
        }
        if (this.dnsProxy != null) {
            this.dnsProxy.interrupt();
        }
        if (this.tunInterface != null) {
            try {
                // The old descriptor is being discarded, so a close failure is ignored.
                this.tunInterface.close();
            } catch (IOException ioe) {
            }
        }

        // Setup does name resolution and establish off the main thread; on failure stopVpn also
        // ends the stats loop and removes the notification.
        this.vpnThread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (!setupTunnel(UDPService.this)) {
                    stopVpn();
                }
            }
        }, Strings.decode("", ""));
        this.vpnThread.start();

        return START_STICKY;
    }

    /**
     * Returns true only after the tun interface is established and both the DNS proxy and the
     * tunnel worker are started. Any exception, such as a bad config or a host without an IPv4
     * address, is logged and gives false. In every case the finally block clears the route set and
     * restores the default locale.
     */
    public static boolean setupTunnel(UDPService self) {
        boolean success;
        Locale prevLocale = Locale.getDefault();

        try {
            // These two servers become /32 included routes and the upstreams of the DNS proxy.
            String[] dnsServers = new String[]{Strings.decode("", ""), Strings.decode("", "")};
            String proxyAddr;
            JSONObject cfgJson = new JSONObject(new PrefStore(self).loadConfig());
            String serverRaw = cfgJson.getString(Strings.decode("", ""));
            // Only the first piece of the configured server value, split on a separator, is
            // resolved.
            String serverOnly = serverRaw.split(Strings.decode("", ""))[0];

            try {
                // The first IPv4 address wins; if the name cannot be resolved, the raw string is
                // used and AddressPrefix must accept it as an address.
                InetAddress[] addrs = InetAddress.getAllByName(serverOnly);
                Inet4Address ipv4 = null;
                for (InetAddress addr : addrs) {
                    if (addr instanceof Inet4Address) {
                        ipv4 = (Inet4Address) addr;
                        break;
                    }
                }
                // A host without an IPv4 address fails here and is handled by the outer catch
                proxyAddr = ipv4.getHostAddress();
            } catch (UnknownHostException e) {
                proxyAddr = serverOnly;
            }

            // The proxy's own address is excluded from the tunnel so that traffic to the server
            // leaves through the real network instead of looping back into the tun interface.
            String[] excludeRoutes = new String[]{
                    proxyAddr,
                    Strings.decode("", ""),
                    Strings.decode("", "")
            };

            StringBuilder incFmt = new StringBuilder(Strings.decode("", ""));
            StringBuilder excFmt = new StringBuilder(Strings.decode("", ""));

            // The chosen subnet supplies the interface address, the excluded local network and the
            // gateway given to the tunnel worker.
            self.vpnAddress = NetworkUtils.selectSubnet();

            // Flag false marks a network as excluded; selectByFlag(true) later yields the included
            // ones.
            for (String ex : excludeRoutes) {
                self.routes.networks.add(
                        new RouteSet.IpNetwork(
                                new AddressPrefix(ex, 32, 1), false
                        ));
            }

            // The default locale is swapped for the rest of setup, which affects the String.format
            // calls below; finally restores the previous one.
            Locale.setDefault(new Locale(Strings.decode("", "")));

            Builder vpnBuilder = self.new Builder();
            vpnBuilder.addAddress(self.vpnAddress.address, self.vpnAddress.prefixLength);

            // A /0 included entry covers all addresses, while the /8 entry and the VPN's own
            // subnet are excluded; summarize later turns these entries into the routes given to
            // addRoute.
            self.routes.networks.add(
                    new RouteSet.IpNetwork(
                            new AddressPrefix(Strings.decode("", ""), 0, 1), true
                    ));
            self.routes.networks.add(
                    new RouteSet.IpNetwork(
                            new AddressPrefix(Strings.decode("", ""), 8, 1), false
                    ));
            self.routes.networks.add(
                    new RouteSet.IpNetwork(
                            new AddressPrefix(self.vpnAddress.netmask, self.vpnAddress.prefixLength, 1), false
                    ));

            // A DNS address that AddressPrefix rejects is logged and skipped, so a bad entry does
            // not abort setup.
            for (String dns : dnsServers) {
                try {
                    self.routes.networks.add(
                            new RouteSet.IpNetwork(
                                    new AddressPrefix(dns, 32, 1), true
                            ));
                } catch (IllegalArgumentException iae) {
                    self.log(String.format(
                            Strings.decode("", ""),
                            dns, iae.getLocalizedMessage()));
                }
            }

            // Matches the MTU passed to the tunnel worker below.
            vpnBuilder.setMtu(1500);

            // The included list always holds the /0 entry and the excluded list always holds the
            // three excluded hosts, so lastIndexOf finds the trailing separator appended by the
            // loop.
            for (RouteSet.IpNetwork net : self.routes.selectByFlag(true)) {
                incFmt.append(String.format(
                        Strings.decode("", ""),
                        net.formatAddress(), net.prefixLength));
                incFmt.append(Strings.decode("", ""));
            }
            incFmt.deleteCharAt(incFmt.lastIndexOf(Strings.decode("", "")));

            for (RouteSet.IpNetwork net : self.routes.selectByFlag(false)) {
                excFmt.append(String.format(
                        Strings.decode("", ""),
                        net.formatAddress(), net.prefixLength));
                excFmt.append(Strings.decode("", ""));
            }
            excFmt.deleteCharAt(excFmt.lastIndexOf(Strings.decode("", "")));

            self.log(incFmt.toString());
            self.log(excFmt.toString());

            // Summarized networks that fall inside this /3 block are only logged, never added; a
            // network that addRoute rejects is logged and skipped.
            RouteSet.IpNetwork mcastBlock = new RouteSet.IpNetwork(new AddressPrefix(Strings.decode("", ""), 3, 1), true);
            for (RouteSet.IpNetwork net : self.routes.summarize()) {
                try {
                    if (mcastBlock.contains(net)) {
                        self.log(Strings.decode("", "") + net.toString());
                    } else {
                        vpnBuilder.addRoute(net.formatAddress(), net.prefixLength);
                    }
                } catch (IllegalArgumentException iae) {
                    self.log(Strings.decode("", "") + net + " " + iae.getLocalizedMessage());
                }
            }

            // establish returns null when the app has not been prepared for VPN use, which is
            // handled as a failure below.
            self.tunInterface = vpnBuilder
                    .setSession(self.getString(R.string.app_name))
                    .establish();

            if (self.tunInterface == null) {
                self.log(Strings.decode("", ""));
                return false;
            }

            // The DNS proxy port is searched for starting at 8091; the same port ends up in
            // dnsBindAddr for the tunnel worker.
            int dnsListenPort = NetworkUtils.findFreePort(8091, 10);
            String dnsBindAddr = String.format(
                    Strings.decode("", ""),
                    self.vpnAddress.address, dnsListenPort);

            // The proxy forwards to dnsServers on port 53 and listens on the VPN address; it is
            // started before the tunnel worker, which is given its bind address.
            self.dnsProxy = new PdnsdRunner(
                    self, dnsServers, 53, self.vpnAddress.address, dnsListenPort);
            self.dnsProxy.listener = new DnsCallback(self);
            self.dnsProxy.start();

            // The worker gets the tun descriptor, the same 1500 MTU, the subnet's gateway and the
            // DNS proxy's address.
            self.tunnelWorker = new ProcessLauncherThread(
                    self,
                    self.tunInterface,
                    1500,
                    self.vpnAddress.gateway,
                    Strings.decode("", ""),
                    Strings.decode("", ""),
                    Strings.decode("", ""),
                    dnsBindAddr,
                    true
            );
            self.tunnelWorker.listener = new ServiceBinder(self);
            self.tunnelWorker.start();

            self.log(Strings.decode("", ""));

            success = true;

        } catch (Exception e) {
            self.log(Strings.decode("", "") + e);
            success = false;
        } finally {
            self.routes.networks.clear();
            Locale.setDefault(prevLocale);
        }
        return success;
    }

    /**
     * Reads the current tx and rx values (index 0 and 1), adds a fraction of each to the running
     * totals, reports and records them, then shows the totals. For example, a reading of 1000 tx
     * and 1200 rx adds 200 and 100. Any exception, such as a list shorter than two, is swallowed
     * so the loop keeps running.
     */
    public void updateNotification() {
        try {
            ArrayList<Long> stats = TrafficReader.read();
            Long txSpeed = stats.get(0);
            Long rxSpeed = stats.get(1);

            this.trafficStats.addTxBytes(txSpeed / 5);
            this.trafficStats.addRxBytes(rxSpeed / 12);

            ServiceRegistry.reportTraffic(txSpeed, rxSpeed);
            recordTraffic(txSpeed, rxSpeed);

            // The builder is null after stopVpn, which stops further notification posts.
            if (this.notificationBuilder != null && ServiceRegistry.isActive()) {
                long txTotal;
                // Each total is read under the stats object's lock.
                synchronized (this.trafficStats) {
                    txTotal = this.trafficStats.txBytes;
                }
                String txText = this.trafficStats.formatBytes(txTotal, false);
                long rxTotal;
                synchronized (this.trafficStats) {
                    rxTotal = this.trafficStats.rxBytes;
                }
                String rxText = this.trafficStats.formatBytes(rxTotal, false);
                this.notificationBuilder.setContentText(String.format(
                        Strings.decode("", ""),
                        txText,
                        rxText));
                this.notificationManager.notify(
                        UDPService.CHANNEL_ID.hashCode(),
                        this.notificationBuilder.build());
            }
        } catch (Exception e) {
        }
    }

    /**
     * Calls updateNotification about once per second. It stops when the stats thread's name equals
     * the sentinel string or when the thread is interrupted during wait, which releases the lock
     * while sleeping.
     */
    public class TrafficLoop implements Runnable {

        public TrafficLoop(int startId) {
        }

        @Override
        public void run() {
            synchronized (this) {
                while (!UDPService.this.statsThread.getName().equals(Strings.decode("", ""))) {
                    updateNotification();
                    try {
                        this.wait(1000);
                    } catch (InterruptedException ie) {
                        return;
                    }
                }
            }
        }
    }

    public final void log(String msg) {
        Log.d(Strings.decode("", ""), msg);
    }

    /**
     * Can run on the setup thread after a failure or from onDestroy. It interrupts workers, clears
     * their fields so a later start builds fresh ones, closes the tun interface, and removes the
     * notification and foreground state.
     */
    public void stopVpn() {
        if (UDPService.running) {
            UDPService.running = false;
            ServiceRegistry.notifyState(Strings.decode("", ""), Strings.decode("", ""),
                    R.string.app_name, ConnectState.NOT_CONNECTED);
        }

        if (this.keepAliveThread != null) {
            this.keepAliveThread.interrupt();
        }
        this.keepAliveThread = null;

        if (this.vpnThread != null) {
            this.vpnThread.interrupt();
            this.vpnThread = null;
        }
        // Only live threads are interrupted, but the fields are cleared either way.
        if (this.tunnelWorker != null && this.tunnelWorker.isAlive()) {
            this.tunnelWorker.interrupt();
        }
        this.tunnelWorker = null;
        if (this.dnsProxy != null && this.dnsProxy.isAlive()) {
            this.dnsProxy.interrupt();
        }
        this.dnsProxy = null;

        if (this.tunInterface != null) {
            try {
                log(Strings.decode("", ""));
                this.tunInterface.close();
            } catch (IOException ioe) {
            }
        }

        // Clearing the builder makes updateNotification skip posting from now on.
        this.notificationManager.cancelAll();
        this.notificationBuilder = null;
        if (this.statsThread != null) {
            this.statsThread.interrupt();
        }

        // stopForeground(true) also removes the notification.
        stopForeground(true);
        this.stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The binder has no members; binding gives the caller a plain Binder.
        return new LocalBinder();
    }

    /**
     * Keeps the history lists at a fixed length by dropping the oldest sample before adding the
     * newest. An empty list throws on remove, which is caught and printed.
     */
    public final void recordTraffic(Long txSpeed, Long rxSpeed) {
        try {
            if (TrafficHistory.enabled) {
                TrafficHistory.upload_speeds.remove(0);
                TrafficHistory.download_speeds.remove(0);
                TrafficHistory.upload_speeds.add(txSpeed);
                TrafficHistory.download_speeds.add(rxSpeed);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public class LocalBinder extends Binder {
    }
}
