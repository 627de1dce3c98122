/*
 * Volley error listener that writes each failed request's error, prefixed with "check failed", to
 * the tunnel's udpService log.
 */
package app.tunnel;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public class TunnelErrorHandler implements Response.ErrorListener {
    public final TunnelThread tunnel;

    public TunnelErrorHandler(TunnelThread tunnel) {
        this.tunnel = tunnel;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        tunnel.udpService.log("check failed: " + error);
    }
}
