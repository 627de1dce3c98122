/*
 * Formats a byte rate as bits per second: 1000 gives 7.8 kbit/s.
 */
package text;

import ssl.TrafficMonitor;

public class ByteFormat {
    public static String format(long bytesPerSecond) {
        return new TrafficMonitor.SpeedTracker().formatBytes(bytesPerSecond, true);
    }
}
