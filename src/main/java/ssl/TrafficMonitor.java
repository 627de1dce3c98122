/*
 * Lazily created single instance that holds a pair of byte counters and a formatter for byte
 * counts and speeds.
 */
package ssl;

import java.util.Locale;

public class TrafficMonitor {
    public static TrafficMonitor instance;
    public final SpeedTracker stats = new SpeedTracker();

    /**
     * Synchronized so two first callers cannot create two instances.
     */
    public static synchronized TrafficMonitor getInstance() {
        if (instance == null) {
            instance = new TrafficMonitor();
        }
        return instance;
    }

    public static class SpeedTracker {
        public long txBytes;
        public long rxBytes;

        public synchronized void addTxBytes(long bytes) {
            txBytes += bytes;
        }

        public synchronized void addRxBytes(long bytes) {
            rxBytes += bytes;
        }

        // bytes in B, KB, MB or GB (steps of 1024); as bits per second when speed is set
        public String formatBytes(long bytes, boolean speed) {
            // Speeds are converted to bits first: 1000 bytes is 8000 bits, 8000 / 1024 = 7.8125,
            // so the result is 7.8 kbit/s.
            long value = speed ? bytes * 8 : bytes;
            String[] units = speed ? new String[]{"bit/s", "kbit/s", "Mbit/s", "Gbit/s"} : new String[]{"B", "KB", "MB", "GB"};
            int unit = 0;
            double scaled = value;
            // Units stop at GB or Gbit/s, so a larger value only makes the number there bigger.
            while (scaled >= 1024 && unit < units.length - 1) {
                scaled /= 1024;
                unit++;
            }
            // Below 1024 the whole number prints, as in 500 B. Otherwise the value has one decimal
            // with a dot from Locale.US, so 1536 gives 1.5 KB.
            return unit == 0 ? value + " " + units[0] : String.format(Locale.US, "%.1f %s", scaled, units[unit]);
        }
    }
}
