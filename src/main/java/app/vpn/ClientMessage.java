/*
 * Runnable posted to the backend's handler that sends one encoded client message, prefixed and
 * newline-terminated, to the backend.
 */
package app.vpn;

import util.Strings;

public class ClientMessage implements Runnable {
  public final OpenVpnBackend backend;
  public final String message;

  @Override
  public void run() {
    backend.post_cc_msg(Strings.text("", "") + message + "\n");
  }

  public ClientMessage(OpenVpnBackend backend, String message) {
    this.backend = backend;
    this.message = message;
  }
}
