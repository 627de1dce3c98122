/*
 * Binder-based stub type for the service's binder interface.
 */
package app.vpn;

import android.os.Binder;

public interface ServiceBinder {
    abstract class Stub extends Binder implements ServiceBinder {
    }
}
