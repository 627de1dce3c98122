/*
 * Route list in which each entry carries an address, a prefix length and an include flag; select
 * splits the entries into included or excluded routes.
 */
package app.vpn;

import android.net.IpPrefix;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Vector;

public class RouteTable {
    public final Vector<RouteEntry> entries = new Vector<>();

    /**
     * Returns a new vector in table order, empty when no entry has the flag.
     */
    public Vector<RouteEntry> select(boolean included) {
        Vector<RouteEntry> selected = new Vector<>();
        for (RouteEntry entry : entries) {
            if (entry.included == included) {
                selected.add(entry);
            }
        }
        return selected;
    }

    public static class RouteEntry {
        public final InetAddress address;
        public final int prefixLength;
        public final boolean included;

        public RouteEntry(InetAddress address, int prefixLength, boolean included) {
            this.address = address;
            this.prefixLength = prefixLength;
            this.included = included;
        }

        public IpPrefix toIpPrefix() throws UnknownHostException {
            if (prefixLength < 0 || prefixLength > address.getAddress().length * 8) {
                throw new IllegalArgumentException("invalid prefix length " + prefixLength);
            }
            return new IpPrefix(address, prefixLength);
        }

        @Override
        public String toString() {
            return address.getHostAddress() + "/" + prefixLength;
        }
    }
}
