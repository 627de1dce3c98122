/*
 * Static hub between the VPN code and the screens. It keeps the latest connection state, a log and
 * running traffic totals, and it pushes each change to the registered status or stats listeners.
 * State and log changes go through the synchronized updateState and logError, and the other state
 * and log helpers delegate to them. isActive and isRunning read the last stored state.
 */
package app.vpn;

import android.content.Intent;

import java.util.Vector;

public class ServiceRegistry {
    public interface StatusListener {
        void onStateChanged(String state, String logmessage, int localizedResId, ConnectState level, Intent intent);

        void onLog(String entry);
    }

    public interface StatsListener {
        void onTrafficUpdate(long txBps, long rxBps, long txTotal, long rxTotal);
    }

    /**
     * Listeners are added and removed directly; OpenVPNClient does this in onResume and onPause.
     */
    public static final Vector<StatusListener> services = new Vector<>();
    public static final Vector<StatsListener> statsListeners = new Vector<>();
    public static final Vector<String> log = new Vector<>();
    public static String pendingTag;
    public static String pendingMessage;
    public static int pendingCode;
    public static ConnectState pendingState;
    public static Intent pendingIntent;
    public static int statusMessage;
    public static long txTotal;
    public static long rxTotal;

    public static synchronized void updateState(String state, String message, int resId, ConnectState level) {
        pendingTag = state;
        pendingMessage = message;
        pendingCode = resId;
        pendingState = level;
        pendingIntent = null;
        // Listeners are called on a copy, so a listener that adds or removes listeners from its
        // callback does not break the loop. The stored intent is always cleared.
        for (StatusListener listener : new Vector<>(services)) {
            listener.onStateChanged(state, message, resId, level, null);
        }
    }

    public static void notifyState(String state, String message, int resId, ConnectState level) {
        updateState(state, message, resId, level);
    }

    public static void showMessage(String state, String message, int resId, ConnectState level) {
        // The message goes into the log before listeners see the state.
        logError(message);
        updateState(state, message, resId, level);
    }

    public static void setStatusMessage(int resId) {
        statusMessage = resId;
    }

    public static void logMessage(int resId) {
        // Stores the resource id, not its text: id 42 is logged as #42.
        logError("#" + resId);
    }

    public static void logException(Exception e) {
        // A null exception is logged as the text null.
        logError(String.valueOf(e));
    }

    public static synchronized void logError(String message) {
        log.add(message);
        for (StatusListener listener : new Vector<>(services)) {
            listener.onLog(message);
        }
    }

    public static synchronized void reportTraffic(long txBps, long rxBps) {
        // Totals grow by each reported value: totals of 100 and 50 with a report of 20 and 5
        // become 120 and 55.
        txTotal += txBps;
        rxTotal += rxBps;
        for (StatsListener listener : new Vector<>(statsListeners)) {
            listener.onTrafficUpdate(txBps, rxBps, txTotal, rxTotal);
        }
    }

    public static synchronized void addStatsListener(StatsListener listener) {
        // A listener that is already registered is not added twice.
        if (!statsListeners.contains(listener)) {
            statsListeners.add(listener);
        }
    }

    // A VPN is up or on its way up.
    public static boolean isActive() {
        // Null means no state yet and counts as inactive. Every state outside the four listed,
        // such as CONNECTED, counts as active.
        return pendingState != null && pendingState != ConnectState.NOT_CONNECTED && pendingState != ConnectState.DISCONNECTED
                && pendingState != ConnectState.STOPPED && pendingState != ConnectState.FAILED;
    }

    public static boolean isRunning() {
        return pendingState == ConnectState.CONNECTED;
    }
}
