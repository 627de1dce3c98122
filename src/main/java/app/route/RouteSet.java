/*
 * Holds IP networks flagged as included or excluded and reduces them to the non-overlapping
 * included networks. Networks sort by first address and, on ties, by longer prefix first.
 * summarize() walks them in that order. It drops a network covered by a larger one with the same
 * flag, and it splits a covering network into halves whenever a smaller one with the opposite flag
 * lies inside it. IpNetwork derives and caches its first and last addresses from address and
 * prefix length, and these also drive ordering and equality.
 */
package app.route;

import app.vpn.AddressPrefix;

import java.math.BigInteger;
import java.util.Collection;
import java.util.Locale;
import java.util.PriorityQueue;
import java.util.TreeSet;
import java.util.Vector;

import util.Strings;

public class RouteSet {
    /**
     * The ordering ignores the flag. Adding a network with the same first address and prefix as an
     * existing entry therefore keeps the existing entry.
     */
    public TreeSet<IpNetwork> networks = new TreeSet<>();

    public Collection<IpNetwork> summarize() {
        PriorityQueue<IpNetwork> queue = new PriorityQueue<>(networks);
        TreeSet<IpNetwork> output = new TreeSet<>();
        IpNetwork rule1 = queue.poll();
        if (rule1 != null) {
            while (rule1 != null) {
                IpNetwork rule2 = queue.poll();
                // No overlap, so the current network is final. Because prefix ranges are aligned,
                // any overlap means one network contains the other.
                if (rule2 == null || rule1.getLastAddress().compareTo(rule2.getFirstAddress()) == -1)
                    output.add(rule1);
                else if (rule1.getFirstAddress().equals(rule2.getFirstAddress()) && rule1.prefixLength >= rule2.prefixLength)
                    if (rule1.included == rule2.included) {
                        rule1 = rule2;
                        continue;
                    } else {
                        IpNetwork[] group = rule2.split();
                        if (!queue.contains(group[1]))
                            queue.add(group[1]);
                        if (!group[0].getLastAddress().equals(rule1.getLastAddress()) && !queue.contains(group[0]))
                            queue.add(group[0]);
                        continue;
                    }
                else if (rule1.included == rule2.included)
                    continue;
                else {
                    // Opposite flags: rule1 is split and its lower half becomes current, while
                    // rule2 and the upper half go back into the queue. The upper half is skipped
                    // when its prefix equals rule2's, since it then covers exactly rule2's range.
                    IpNetwork[] group = rule1.split();
                    if (group[1].prefixLength != rule2.prefixLength)
                        queue.add(group[1]);
                    queue.add(rule2);
                    rule1 = group[0];
                    continue;
                }
                rule1 = rule2;
            }
        }

        // Excluded pieces only served to carve holes, so they are dropped here.
        Vector<IpNetwork> update = new Vector<>();
        for (IpNetwork item : output)
            if (item.included)
                update.add(item);
        return update;
    }

    /**
     * Returns the networks with the given flag, in the set's sort order.
     */
    public Collection<IpNetwork> selectByFlag(boolean flag) {
        Vector<IpNetwork> response = new Vector<>();
        for (IpNetwork rule : networks)
            if (rule.included == flag)
                response.add(rule);
        return response;
    }

    public static class IpNetwork implements Comparable<IpNetwork> {
        public BigInteger address;
        public boolean ipv4;
        public BigInteger firstAddress;
        public BigInteger lastAddress;
        public int prefixLength;
        public boolean included;

        /**
         * Uses only the low 32 bits. Each of the four bytes is taken by shifting and reducing
         * modulo 256, most significant first.
         */
        public String formatAddress() {
            long value = address.longValue();
            return String.format(Locale.US, Strings.text("", ""),
                    ((value >> (8 * 3)) % (1 << 8)),
                    ((value >> (8 * 2)) % (1 << 8)),
                    ((value >> (8)) % (1 << 8)),
                    (value % (1 << 8)));
        }

        @Override
        public String toString() {
            if (ipv4)
                return String.format(Locale.US, Strings.text("", ""), formatAddress(), prefixLength);
            else {
                // Walks 16-bit groups from least significant upward. Zero groups are skipped until
                // the first non-zero group appears, and the loop ends once the remaining value is
                // zero, so leading zero groups are never visited.
                String format = Strings.text("", "");
                String formatted = null;
                BigInteger div = address;
                boolean appendColon = false;
                while (div.compareTo(BigInteger.ZERO) == 1) {
                    long part = div.mod(BigInteger.valueOf(1 << 16)).longValue();
                    if (formatted != null || part != 0) {
                        // The low groups were all zero, so formatted gets a seed string before the
                        // first non-zero group is prepended.
                        if (formatted == null && appendColon) {
                            formatted = Strings.text("", "");
                        }
                        // The lowest group uses one format and every higher group uses another.
                        if (!appendColon)
                            formatted = String.format(Locale.US, Strings.text("", ""), part, formatted);
                        else
                            formatted = String.format(Locale.US, Strings.text("", ""), part, formatted);
                    }
                    div = div.shiftRight(16);
                    appendColon = true;
                }
                // An all-zero address leaves formatted null, so a fallback string is used.
                return String.format(Locale.US, format, (formatted != null ? formatted : Strings.text("", "")), prefixLength);
            }
        }

        public final BigInteger computeBound(boolean laddr) {
            BigInteger ret = address;
            int maxBits = ipv4 ? 32 : 128;
            int bitsToFill = maxBits - prefixLength;
            int prec = 0;
            while (prec < bitsToFill) {
                if (laddr)
                    ret = ret.setBit(prec);
                else
                    ret = ret.clearBit(prec);
                prec++;
            }
            return ret;
        }

        /**
         * Cached after the first call, so address and prefixLength must not change afterwards.
         */
        public BigInteger getFirstAddress() {
            if (firstAddress == null)
                firstAddress = computeBound(false);
            return firstAddress;
        }

        public BigInteger getLastAddress() {
            if (lastAddress == null)
                lastAddress = computeBound(true);
            return lastAddress;
        }

        public IpNetwork(BigInteger address, int prefixLength, boolean included, boolean ipv4) {
            this.address = address;
            this.prefixLength = prefixLength;
            this.included = included;
            this.ipv4 = ipv4;
        }

        /**
         * Always treated as IPv4.
         */
        public IpNetwork(AddressPrefix data, boolean included) {
            this.included = included;
            address = BigInteger.valueOf(data.getAddress());
            prefixLength = data.prefixLength;
            ipv4 = true;
        }

        /**
         * Ignores the flag and the ipv4 field. Two networks are equal when they cover the same
         * range.
         */
        @Override
        public boolean equals(Object otherObj) {
            if (!(otherObj instanceof IpNetwork))
                return super.equals(otherObj);
            IpNetwork otherNet = (IpNetwork) otherObj;
            return (prefixLength == otherNet.prefixLength) && (otherNet.getFirstAddress().equals(getFirstAddress()));
        }

        @Override
        public int compareTo(IpNetwork other) {
            int result = getFirstAddress().compareTo(other.getFirstAddress());
            if (result == 0) {
                if (prefixLength > other.prefixLength)
                    result = -1;
                else if (other.prefixLength == prefixLength)
                    result = 0;
                else
                    result = 1;
            }
            return result;
        }

        public IpNetwork[] split() {
            IpNetwork lower = new IpNetwork(getFirstAddress(), prefixLength + 1, included, ipv4);
            IpNetwork higher = new IpNetwork(lower.getLastAddress().add(BigInteger.ONE), prefixLength + 1, included, ipv4);
            return new IpNetwork[]{lower, higher};
        }

        /**
         * True when other's range lies fully inside this one, including equal ranges.
         */
        public boolean contains(IpNetwork other) {
            return getFirstAddress().compareTo(other.getFirstAddress()) != 1 && getLastAddress().compareTo(other.getLastAddress()) != -1;
        }
    }
}
