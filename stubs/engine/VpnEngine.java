// Stand-in for the native OpenVPN-style engine, which can't be had here: no server, no packets.
// It runs the engine's life cycle (connect, events, pause, resume, control messages, stop) on the caller's tun;
// resume reports CONNECTED only while connect() holds an established tun.
package engine;

import java.util.Vector;

public abstract class VpnEngine {
    public final Vector<String> controlMessages = new Vector<>();
    private boolean stopped;
    private boolean connected;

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
            connected = true;
            while (!stopped) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    stopped = true;
                }
            }
            connected = false;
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
        synchronized (this) {
            if (!connected) {
                return;
            }
        }
        event("CONNECTED", "");
    }

    public void post_cc_msg(String message) {
        controlMessages.add(message);
    }
}
