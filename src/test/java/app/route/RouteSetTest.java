/*
 * Unit tests for RouteSet, which summarizes a mix of included and excluded IPv4 networks and
 * selects them by flag, and for NetworkUtils port and subnet selection.
 */
package app.route;

import static org.junit.Assert.*;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.util.Collections;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import app.vpn.AddressPrefix;

public class RouteSetTest {
    /**
     * Builds a network from a dotted IPv4 address; AddressPrefix rejects a malformed address at
     * this call.
     */
    static RouteSet.IpNetwork net(String address, int prefix, boolean included) {
        return new RouteSet.IpNetwork(new AddressPrefix(address, prefix, 1), included);
    }

    @Test
    public void summarizeSplitsAnIncludedRangeAroundAnExcludedOne() {
        RouteSet set = new RouteSet();
        set.networks.add(net("10.0.0.0", 8, true));
        set.networks.add(net("10.0.0.0", 9, false));
        List<RouteSet.IpNetwork> out = new ArrayList<>(set.summarize());
        assertEquals(1, out.size());
        // The expected first address is 10 << 24 plus 1 << 23, that is 167772160 + 8388608 =
        // 176160768, the start of 10.128.0.0.
        assertEquals(new java.math.BigInteger("10").shiftLeft(24).add(java.math.BigInteger.ONE.shiftLeft(23)), out.get(0).getFirstAddress());
        assertEquals(9, out.get(0).prefixLength);
    }

    @Test
    public void summarizeMergesContainedRangesOfTheSameKind() {
        RouteSet set = new RouteSet();
        set.networks.add(net("192.168.0.0", 16, true));
        // The /24 lies inside the /16 and has the same flag, so only the /16 remains.
        set.networks.add(net("192.168.1.0", 24, true));
        List<RouteSet.IpNetwork> out = new ArrayList<>(set.summarize());
        assertEquals(1, out.size());
        assertEquals(16, out.get(0).prefixLength);
    }

    @Test
    public void aNarrowerIncludedRangeSurvivesInsideAWiderExcludedOne() {
        RouteSet set = new RouteSet();
        set.networks.add(net("10.0.0.0", 8, false));
        // Here the nesting is reversed: an included half inside an excluded /8 is kept as a /9
        // instead of being removed.
        set.networks.add(net("10.0.0.0", 9, true));
        List<RouteSet.IpNetwork> out = new ArrayList<>(set.summarize());
        assertEquals(1, out.size());
        assertEquals(9, out.get(0).prefixLength);
        assertTrue(net("10.0.0.0", 8, false).contains(out.get(0)));
        // Containment works one way only: the /8 holds the /9, but the /9 does not hold the /8.
        assertFalse(out.get(0).contains(net("10.0.0.0", 8, false)));
    }

    @Test
    public void selectByFlagKeepsOnlyThatKind() {
        RouteSet set = new RouteSet();
        set.networks.add(net("1.1.1.1", 32, true));
        set.networks.add(net("8.8.8.8", 32, false));
        assertEquals(1, set.selectByFlag(false).size());
        assertEquals(8, set.selectByFlag(false).iterator().next().getFirstAddress().shiftRight(24).intValue());
    }

    @Test
    public void findFreePortSkipsAPortInUse() throws Exception {
        // Port 0 lets the system pick a free loopback port, and the socket stays open for the
        // whole check so the port stays taken.
        try (ServerSocket taken = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
            int port = taken.getLocalPort();
            assertNotEquals(port, NetworkUtils.findFreePort(port, 2));
        }
    }

    @Test
    public void selectSubnetDropsASubnetThatALocalAddressUses() throws Exception {
        boolean localIpv4 = false;
        // Looks for any non-loopback IPv4 address on this host, because the expected outcome
        // depends on it.
        for (NetworkInterface intf : Collections.list(NetworkInterface.getNetworkInterfaces()))
            for (InetAddress addr : Collections.list(intf.getInetAddresses()))
                localIpv4 |= !addr.isLoopbackAddress() && addr instanceof Inet4Address;
        // the subnet names are hidden, all the empty string: one subnet is left, and any local IPv4 address uses it
        if (localIpv4) {
            // With such an address, selection must throw; otherwise the remaining subnet comes
            // back with prefix length 24.
            assertThrows(Exception.class, NetworkUtils::selectSubnet);
        } else {
            assertEquals(24, NetworkUtils.selectSubnet().prefixLength);
        }
    }
}
