/*
 * Static upload and download speed history, with 60 slots in each list.
 */
package app.ssl;

import java.util.ArrayList;
import java.util.Collections;

public class TrafficHistory {
    public static final int SIZE = 60;
    public static boolean enabled = false;
    public static ArrayList<Long> upload_speeds;
    public static ArrayList<Long> download_speeds;

    /**
     * Both lists are reset to 60 zeros before enabled is set, so enabled turns true only after the
     * lists exist.
     */
    public static synchronized void init() {
        upload_speeds = new ArrayList<>(Collections.nCopies(SIZE, 0L));
        download_speeds = new ArrayList<>(Collections.nCopies(SIZE, 0L));
        enabled = true;
    }
}
