/*
 * Adds a foreground notification and traffic history to BaseVpnService through the callbacks it
 * overrides. dispatchState builds the notification on first use and later updates its text through
 * statusText, which also sets the static connected flag. onConnecting registers statsListener so
 * speed updates rewrite the text while connected, and onDisconnecting cancels the notification and
 * unregisters the listener. Separately, a StatsLoop thread samples speeds once per second into
 * TrafficHistory.
 */
package master.ds.app.service;

import app.ssl.ConfigHolder;
import app.ssl.TrafficHistory;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

import com.relaxtunnel.vpn.R;

import java.util.ArrayList;

import master.ds.app.activities.OpenVPNClient;

import traffic.TrafficReader;

import text.ByteFormat;

import util.Strings;

import app.vpn.BaseVpnService;
import app.vpn.ConnectState;
import app.vpn.ServiceRegistry;

public class VPNService extends BaseVpnService {

    public static final String CHANNEL_ID = Strings.decode("", "");
    public Thread statsThread;
    public NotificationManager notificationManager;
    public Notification.Builder notificationBuilder;
    public static long startTime = 0;
    public static boolean connected = false;
    /**
     * Ignores updates until a notification exists, the registry is active and the last state seen
     * by statusText was connected; the text shows rx before tx.
     */
    public ServiceRegistry.StatsListener statsListener = new ServiceRegistry.StatsListener() {
        @Override
        public void onTrafficUpdate(long txBps, long rxBps, long txTotal, long rxTotal) {
            if (VPNService.this.notificationBuilder == null || !ServiceRegistry.isActive() || !connected) {
                return;
            }
            VPNService.this.notificationBuilder.setContentText(String.format(
                    Strings.decode("", ""),
                    ByteFormat.format(rxBps),
                    ByteFormat.format(txBps)));
            VPNService.this.notificationManager.notify(
                    Strings.decode("", "").hashCode(),
                    VPNService.this.notificationBuilder.build());
        }
    };

    /**
     * Clearing the builder makes the next dispatchState build a new notification and call
     * startForeground again; the listener is removed under the ServiceRegistry class lock.
     */
    @Override
    public void onDisconnecting() {
        this.notificationManager.cancelAll();
        this.notificationBuilder = null;
        synchronized (ServiceRegistry.class) {
            ServiceRegistry.statsListeners.remove(this.statsListener);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Any earlier stats loop is interrupted before a new one replaces it, so only one sampler
        // runs.
        this.startTime = SystemClock.elapsedRealtime();
        if (this.statsThread != null) {
            this.statsThread.interrupt();
        }
        this.statsThread = new Thread(new StatsLoop(startId));
        this.statsThread.start();

        if (!TrafficHistory.enabled) {
            TrafficHistory.init();
        }

        // Installs a callback that overrides nothing, replacing whatever ConfigHolder held before.
        ConfigHolder.callback = new ConfigHolder.Callback() {
        };

        // The remaining start handling and the return value come from the base class.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.notificationManager = (NotificationManager) getSystemService(CHANNEL_ID);
    }

    @Override
    public void onDestroy() {
        // Interrupting wakes StatsLoop from wait so it returns.
        if (this.statsThread != null) {
            this.statsThread.interrupt();
        }
        super.onDestroy();
    }

    @Override
    public void onConnecting() {
        ServiceRegistry.addStatsListener(this.statsListener);
    }

    /**
     * The first state creates the notification and enters the foreground; later states only change
     * its text under the same CHANNEL_ID-derived id.
     */
    @Override
    public void dispatchState(ConnectState state, Intent intent) {
        if (this.notificationBuilder != null) {
            this.notificationBuilder.setContentText(this.statusText(state));
            this.notificationManager.notify(CHANNEL_ID.hashCode(), this.notificationBuilder.build());
        } else {
            this.notificationBuilder = new Notification.Builder(this)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setContentTitle(this.getString(R.string.app_name))
                    .setContentText(this.statusText(state))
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

            int intentFlags = PendingIntent.FLAG_CANCEL_CURRENT;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                intentFlags |= PendingIntent.FLAG_IMMUTABLE;
            }

            PendingIntent pendingOpen = PendingIntent.getActivity(this, 0, openIntent, intentFlags);
            this.notificationBuilder.setContentIntent(pendingOpen);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel(
                        CHANNEL_ID,
                        this.getClass().getName(),
                        NotificationManager.IMPORTANCE_LOW
                );
                this.notificationManager.createNotificationChannel(channel);
                this.notificationBuilder.setChannelId(CHANNEL_ID);
            }

            this.startForeground(CHANNEL_ID.hashCode(), this.notificationBuilder.build());
        }
    }

    /**
     * Sets the static connected flag as a side effect, which statsListener checks. For example,
     * ordinal 0 gives the connected text, ordinal 9 the disconnected text, and ordinal 3 the
     * connecting text; both non-zero cases clear the flag.
     */
    public final String statusText(ConnectState s) {
        // The first state means connected, the tenth disconnected, all others connecting
        int ordinal = s.ordinal();
        int r;
        if (ordinal != 0) {
            r = ordinal != 9 ? R.string.connecting : R.string.disconnected;
            connected = false;
        } else {
            r = R.string.connected;
            connected = true;
        }
        return this.getString(r);
    }

    /**
     * Drops the oldest sample from each history list and appends the newest, so the lists keep
     * their length; an empty list throws and the error is printed.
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

    /**
     * Only feeds TrafficHistory; the notification text is driven by statsListener instead. Read
     * errors are ignored, and the loop ends on interrupt or when the stats thread's name equals
     * the sentinel string.
     */
    public class StatsLoop implements Runnable {

        public StatsLoop(int startId) {
        }

        @Override
        public void run() {
            synchronized (this) {
                while (!VPNService.this.statsThread.getName().equals(Strings.decode("", ""))) {
                    try {
                        ArrayList<Long> speeds = TrafficReader.read();
                        Long txSpeed = speeds.get(0);
                        Long rxSpeed = speeds.get(1);
                        recordTraffic(txSpeed, rxSpeed);
                    } catch (Exception e) {
                    }
                    try {
                        this.wait(1000);
                    } catch (InterruptedException ie) {
                        return;
                    }
                }
            }
        }
    }
}
