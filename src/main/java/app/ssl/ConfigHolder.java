/*
 * Static callback slot, plus a helper that turns Base64 config text into a UTF-8 string.
 */
package app.ssl;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public class ConfigHolder {
    public static Callback callback;

    public interface Callback {
    }

    // The stored config is Base64 text.
    public static String decodeValue(String value) {
        return new String(Base64.decode(value, Base64.DEFAULT), StandardCharsets.UTF_8);
    }
}
