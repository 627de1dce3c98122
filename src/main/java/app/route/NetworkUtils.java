/*
 * Helps set up local routing in two independent ways: probing a range of TCP ports on a fixed host
 * for one that refuses connections, and picking a candidate IPv4 subnet that no local interface
 * address already falls into. The two static methods share no state. SubnetInfo is the immutable
 * result that selectSubnet returns, carrying address, netmask, prefix length and gateway.
 */
package app.route;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import util.Strings;

public class NetworkUtils {

    /**
     * Immutable value holder; all four fields are final and set once in the constructor.
     */
    public static class SubnetInfo {
        public final String address;
        public final String netmask;
        public final int prefixLength;
        public final String gateway;

        public SubnetInfo(String address, String netmask, int prefixLength, String gateway) {
            this.address = address;
            this.netmask = netmask;
            this.prefixLength = prefixLength;
            this.gateway = gateway;
        }
    }

    // A port counts as free only when the connection is actively refused; a timeout does not.
    public static int findFreePort(int startPort, int count) {
        // Tries ports startPort through startPort+count-1 in order and returns the first that
        // qualifies; for example startPort 9000 and count 3 probes 9000, 9001 and 9002. With count
        // zero or less, or when startPort+count overflows to a negative int, the loop body never
        // runs and 0 is returned.
        for (int port = startPort; port < startPort + count; port++) {
            Socket socket = new Socket();
            InetSocketAddress socketAddress = new InetSocketAddress(Strings.decode("", ""), port);
            boolean free = false;
            try {
                // Each probe waits at most 1000 ms, so a range of n unreachable ports can block
                // for roughly n seconds.
                socket.connect(socketAddress, 1000);
                free = false;
            } catch (SocketTimeoutException e) {
                free = false;
            } catch (IOException e) {
                free = true;
            } finally {
                try {
                    socket.close();
                } catch (IOException e) {
                    // ignore
                }
            }
            if (free) return port;
        }
        // 0 signals that no port in the range qualified, so callers must check for it.
        return 0;
    }

    /**
     * Starts from four candidate subnets with prefix lengths 8, 12, 16 and 24, removes each one
     * that a local address falls into, and returns one survivor or throws when none is left.
     */
    public static SubnetInfo selectSubnet() throws Exception {
        HashMap<String, SubnetInfo> availableSubnets = new HashMap<String, SubnetInfo>();
        availableSubnets.put(Strings.decode("", ""),
                new SubnetInfo(Strings.decode("", ""),
                        Strings.decode("", ""),
                        8, Strings.decode("", "")));
        availableSubnets.put(Strings.decode("",
                        ""),
                new SubnetInfo(Strings.decode("", ""),
                        Strings.decode("", ""),
                        12, Strings.decode("", "")));
        availableSubnets.put(Strings.decode("",
                        ""),
                new SubnetInfo(Strings.decode("", ""),
                        Strings.decode("", ""),
                        16, Strings.decode("", "")));
        availableSubnets.put(Strings.decode("",
                        ""),
                new SubnetInfo(Strings.decode("", ""),
                        Strings.decode("", ""),
                        24, Strings.decode("", "")));

        List<NetworkInterface> interfaces = null;

        try {
            // A SocketException is printed and rewrapped so callers see a checked Exception with
            // the cause attached.
            interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
        } catch (SocketException e) {
            e.printStackTrace();
            throw new Exception(Strings.decode("", ""), e);
        }

        // Drop every subnet that one of the local IPv4 addresses already uses.
        for (NetworkInterface intf : interfaces) {
            List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
            for (InetAddress addr : addrs) {
                // Loopback and IPv6 addresses are skipped, so only non-loopback IPv4 addresses can
                // rule a subnet out.
                if (!addr.isLoopbackAddress() && addr instanceof Inet4Address) {
                    String localIp = addr.getHostAddress();
                    String subnet = null;
                    // The first and last tests match a textual prefix of the dotted address, while
                    // the middle test compares the first six characters lexicographically against
                    // a lower and an upper bound. The length check keeps substring from throwing
                    // on short strings, and at most one key is chosen per address.
                    if (localIp.startsWith(Strings.decode("", ""))) subnet =
                            Strings.decode("", "");
                    else if (localIp.length() >= 6
                            && (localIp.substring(0, 6).compareTo(Strings.decode("", "")) >= 0)
                            && (localIp.substring(0, 6).compareTo(
                            Strings.decode("", "")) <= 0)) subnet = Strings.decode("", "");
                    else if (localIp.startsWith(Strings.decode("", ""))) subnet =
                            Strings.decode("", "");
                    // Removing a key that is absent, or that an earlier address already removed,
                    // leaves the map unchanged.
                    if (subnet != null) availableSubnets.remove(subnet);
                }
            }
        }

        // The size is never negative, so this fires only when every candidate was removed.
        if (availableSubnets.size() <= 0) throw new Exception(Strings.decode("", ""));

        // HashMap iteration does not follow insertion order, so which remaining candidate is
        // returned depends on key hashing, not on the order of the put calls above.
        return availableSubnets.values().iterator().next();
    }

    static {
        Strings.decode("", "");
        Strings.decode("", "");
        // Pattern.compile throws PatternSyntaxException for invalid text, which here would make
        // initialization of NetworkUtils fail.
        Pattern.compile(Strings.decode("",
                ""));
        Pattern.compile(Strings.decode("", ""));
        Pattern.compile(Strings.decode("",
                ""));
    }
}
