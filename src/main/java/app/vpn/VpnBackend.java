/*
 * Pause and resume contract for a VPN backend, with its pause reasons.
 */
package app.vpn;

public interface VpnBackend {
    enum PauseReason { NO_NETWORK }

    void pause(PauseReason reason);

    void resume();
}
