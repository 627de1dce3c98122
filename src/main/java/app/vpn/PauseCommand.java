/*
 * Runnable that pauses the backend with a fixed reason, so the pause can be posted to a handler or
 * thread.
 */
package app.vpn;

public class PauseCommand implements Runnable {
    public final OpenVpnBackend backend;
    public final VpnBackend.PauseReason reason;

    public PauseCommand(OpenVpnBackend backend, VpnBackend.PauseReason reason) {
        this.backend = backend;
        this.reason = reason;
    }

    @Override
    public void run() {
        backend.pause(reason);
    }
}
