/*
 * Volley listener that parses the response body as JSON and stops the owning tunnel's VPN service
 * when a decoded field equals either of two decoded values.
 */
package app.tunnel;

import com.android.volley.Response;

import org.json.JSONObject;

import app.util.Strings;

public class TunnelResponseHandler implements Response.Listener<String> {
    public final TunnelThread tunnel;

    public TunnelResponseHandler(TunnelThread tunnel) {
        this.tunnel = tunnel;
    }

    @Override
    public void onResponse(String response) {
        try {
            JSONObject jsonResponse = new JSONObject(response);
            // A missing field or a body that is not JSON throws here and is ignored, so the VPN
            // keeps running.
            if (jsonResponse.getString(Strings.decode("", "")).equals(Strings.decode("", "")) || jsonResponse.getString(Strings.decode("", "")).equals(Strings.decode("", ""))) {
                this.tunnel.udpService.stopVpn();
            }
        } catch (Exception ignored) {

        }
    }

}
