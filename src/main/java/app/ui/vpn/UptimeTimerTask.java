/*
 * Timer task that, on each tick, posts an update of the uptime text to the UI thread while
 * ServiceRegistry reports a running service. The start time comes from UDPService or from
 * VPNService, depending on whether prefStore is in UDP mode.
 */
package app.ui.vpn;

import android.os.SystemClock;
import android.widget.TextView;

import app.util.Strings;
import app.vpn.ServiceRegistry;

import java.util.TimerTask;

import master.ds.app.activities.OpenVPNClient;
import master.ds.app.service.UDPService;
import master.ds.app.service.VPNService;

public class UptimeTimerTask extends TimerTask {
    public final OpenVPNClient client;

    public UptimeTimerTask(OpenVPNClient openVPNClient) {
        this.client = openVPNClient;
    }

    @Override
    public void run() {
        this.client.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (ServiceRegistry.isRunning()) {
                    TextView textView = UptimeTimerTask.this.client.uptimeText;
                    // elapsedRealtime is in milliseconds, so 3725000 ms after the start gives 3725
                    // seconds.
                    int elapsedSeconds = UptimeTimerTask.this.client.prefStore.isUdpMode() ? (int) (SystemClock.elapsedRealtime() - UDPService.startTime) / 1000 : (int) (SystemClock.elapsedRealtime() - VPNService.startTime) / 1000;
                    String format = Strings.text("", "");
                    // 3725 seconds becomes 1 hour, 2 minutes and 5 seconds. Hours are not wrapped
                    // at 24, so they keep growing.
                    int seconds = elapsedSeconds % 60;
                    int minutes = (elapsedSeconds / 60) % 60;
                    // hours, minutes, seconds since the service started
                    textView.setText(String.format(format, elapsedSeconds / 3600, minutes, seconds));
                }
            }
        });
    }
}
