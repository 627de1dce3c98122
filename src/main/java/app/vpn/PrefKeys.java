/*
 * Holds the shared-preferences key that stopTunnel() clears to null.
 */
package app.vpn;

import util.Strings;

public class PrefKeys {

    public static final String prefKey;

    static {
        Strings.text("", "");
        prefKey = Strings.text("", "");
        Strings.text("", "");
    }
}
