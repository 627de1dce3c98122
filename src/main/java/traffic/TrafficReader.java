/*
 * Turns this app's cumulative TrafficStats byte counters into per-second rates, keeping the
 * previous reading in static fields between calls.
 */
package traffic;

import android.net.TrafficStats;
import android.os.Process;
import android.os.SystemClock;

import java.util.ArrayList;

public class TrafficReader {
    public static long lastTx = -1;
    public static long lastRx = -1;
    public static long lastTime;

    // Bytes per second sent and received by this app since the previous call: [tx, rx].
    public static synchronized ArrayList<Long> read() {
        // Counters reported as negative, as on devices without support, are read as 0.
        long tx = Math.max(0, TrafficStats.getUidTxBytes(Process.myUid()));
        long rx = Math.max(0, TrafficStats.getUidRxBytes(Process.myUid()));
        long now = SystemClock.elapsedRealtime();
        ArrayList<Long> speeds = new ArrayList<>();
        // The gap is in whole seconds, at least 1: a 2500 ms gap divides by 2.
        long seconds = Math.max(1, (now - lastTime) / 1000);
        // The first call returns 0, and a drop in the counter also gives 0. 3000 more bytes over 2
        // s gives 1500.
        speeds.add(lastTx < 0 ? 0 : Math.max(0, tx - lastTx) / seconds);
        speeds.add(lastRx < 0 ? 0 : Math.max(0, rx - lastRx) / seconds);
        lastTx = tx;
        lastRx = rx;
        lastTime = now;
        return speeds;
    }
}
