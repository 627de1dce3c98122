/*
 * Immutable address, prefix length and family. The constructor calls getAddress, so a bad IPv4
 * string fails at construction.
 */
package app.vpn;

public class AddressPrefix {
    public final String address;
    public final int prefixLength;
    public final int family;

    public AddressPrefix(String address, int prefixLength, int family) {
        this.address = address;
        this.prefixLength = prefixLength;
        this.family = family;
        getAddress();
    }

    // The dotted IPv4 address as a number; a malformed one throws NumberFormatException.
    public long getAddress() {
        String[] parts = address.split("\\.");
        // Strings with three or five parts, such as 1.2.3, are rejected.
        if (parts.length != 4) {
            throw new NumberFormatException("not an IPv4 address: " + address);
        }
        long value = 0;
        for (String part : parts) {
            int octet = Integer.parseInt(part);
            if (octet < 0 || octet > 255) {
                throw new NumberFormatException("not an IPv4 address: " + address);
            }
            value = (value << 8) | octet;
        }
        return value;
    }
}
