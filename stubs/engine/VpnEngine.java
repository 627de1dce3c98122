// Stand-in for the native OpenVPN-style engine, which can't be had here: no server, no packets.
// It runs the engine's life cycle (connect, events, pause, resume, control messages, stop) on the caller's tun.
package engine;

import java.util.Vector;

public abstract class VpnEngine {
    public final Vector<String> controlMessages = new Vector<>();
    private boolean stopped;

    public abstract void event(String name, String info);

    public abstract boolean tun_builder_establish();

    public void connect() {
        synchronized (this) {
            stopped = false;
        }
        event("CONNECTING", "");
        if (!tun_builder_establish()) {
            event("DISCONNECTED", "tun not established");
            return;
        }
        event("CONNECTED", "");
        synchronized (this) {
            while (!stopped) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    stopped = true;
                }
            }
        }
        event("DISCONNECTED", "");
    }

    public synchronized void stop() {
        stopped = true;
        notifyAll();
    }

    public void pause(String reason) {
        event("PAUSED", reason);
    }

    public void resume() {
        event("RESUMING", "");
        event("CONNECTED", "");
    }

    public void post_cc_msg(String message) {
        controlMessages.add(message);
    }
}
